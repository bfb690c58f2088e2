/*
 * Refreshes the shown playback position and reposts itself one second later while the service is
 * playing; once playback stops, the chain ends until something posts it again.
 */
package com.mivorio.dev137436.app228521;

final class ProgressUpdateTask implements Runnable {

    final Radio14383 activity;

    ProgressUpdateTask(Radio14383 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int pos = activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar unchanged, but the time text shows
                // 0:00.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar the info display is refreshed too, and the next tick is
                // posted on the time view instead.
                Radio14383.updateInfoDisplay();
                final int pos = activity.audioService.getPosition();
                if (pos != -1) {
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.currentTimeView.postDelayed(activity.positionUpdater, 1000L);
                }
            }
        }
    }
}
