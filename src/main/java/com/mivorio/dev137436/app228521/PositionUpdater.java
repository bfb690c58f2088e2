package com.mivorio.dev137436.app228521;

/**
 * Refreshes Radio55522's position and elapsed time, rescheduling itself each second while audio
 * plays.
 */
final class PositionUpdater implements Runnable {

    final Radio55522 activity;

    PositionUpdater(Radio55522 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.audioService != null) {
            final int pos = activity.audioService.getPosition();
            // A position of -1 means no position; the label falls back to "0:00".
            if (activity.seekBar != null) {
                activity.seekBar.setProgress(pos);
            }
            activity.setElapsedTime(pos != -1 ? TimeFormatter.format(pos) : "0:00");
            if (activity.audioService.isPlaying()) {
                // Without a seek bar the time view carries the loop.
                if (activity.seekBar != null) {
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                } else {
                    activity.currentTimeView.postDelayed(activity.positionUpdater, 1000L);
                }
            }
        }
    }
}
