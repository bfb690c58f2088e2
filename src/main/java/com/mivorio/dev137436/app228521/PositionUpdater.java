/*
 * Reads audioService's position on each run and shows it as elapsed time, and also on the seek bar
 * when there is one; without a seek bar it refreshes the info display as well. While isPlaying is
 * true it reposts itself one second later, so the loop stops once playback halts.
 */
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
        // While audioService is null nothing is updated and nothing is reposted.
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int pos = activity.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time, while the seek bar
                // still receives -1.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setElapsedTime(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setElapsedTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                }
            } else {
                Radio55522.updateInfoDisplay();
                final int pos = activity.audioService.getPosition();
                if (pos != -1) {
                    activity.setElapsedTime(TimeFormatter.format(pos));
                } else {
                    activity.setElapsedTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.currentTimeView.postDelayed(activity.positionUpdater, 1000L);
                }
            }
        }
    }
}
