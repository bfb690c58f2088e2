/*
 * Updates the shown position and posts itself again one second later as long as the service is
 * playing; when playback stops, no further tick is scheduled.
 */
package com.mivorio.dev137436.app228521;

final class Radio55521ProgressUpdateTask implements Runnable {

    final Radio55521 activity;

    Radio55521ProgressUpdateTask(Radio55521 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int pos = activity.audioService.getPosition();
                // A position of -1 is passed to the seek bar unchanged, but the text shows 0:00
                // instead of a formatted value.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
                }
            } else {
                // With no seek bar the info display is also refreshed, and timeCurrentView carries
                // the next post.
                Radio55521.updateInfoDisplay();
                final int pos = activity.audioService.getPosition();
                if (pos != -1) {
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.timeCurrentView.postDelayed(activity.progressRunnable, 1000L);
                }
            }
        }
    }
}
