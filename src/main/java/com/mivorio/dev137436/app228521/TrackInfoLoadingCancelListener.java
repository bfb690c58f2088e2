/*
 * Cancel listener for Radio55522's loading dialog. If a track-info load is pending, it cancels the
 * load with interruption, clears the load's item and task, and removes dialog 3.
 */
package com.mivorio.dev137436.app228521;

import android.content.DialogInterface;

/**
 * Cancelling Radio55522's loading dialog aborts any pending track-info load.
 */
final class TrackInfoLoadingCancelListener implements DialogInterface.OnCancelListener {

    final Radio55522 activity;

    TrackInfoLoadingCancelListener(Radio55522 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task pending, cancelling does nothing.
        if (activity.loadingTask != null) {
            activity.loadingTask.cancel(true);
            activity.clearTrackInfoItem();
            activity.clearTrackInfoTask();
            activity.removeDialog(3);
        }
    }
}
