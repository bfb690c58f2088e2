/*
 * Cancel handler for the track-info loading dialog: if a load task exists, it interrupts it,
 * clears the pending item and task, and removes the dialog; otherwise it does nothing.
 */
package com.mivorio.dev137436.app228521;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio14383 activity;

    CancelTaskListener(Radio14383 activity) {
        this.activity = activity;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.loadTask != null) {
			activity.loadTask.cancel(true);
			activity.clearTrackInfoItem();
			activity.clearTrackInfoTask();
			activity.removeDialog(Radio14383.DIALOG_GET_TRACK_INFO);
		}
	}
}
