/*
 * Cancel handler for the track-info loading dialog. It acts only when currentTask is set, so
 * cancelling with no task pending leaves the item, the task and the dialog untouched.
 */
package com.mivorio.dev137436.app228521;

import android.content.DialogInterface;

final class Radio55521CancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio55521 activity;

    Radio55521CancelTaskListener(Radio55521 activity) {
        this.activity = activity;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.currentTask != null) {
			// Interrupts the task, then clears the track-info item and the dialog.
			activity.currentTask.cancel(true);
			activity.clearTrackInfoItem();
			activity.clearTrackInfoTask();
			activity.removeDialog(Radio55521.DIALOG_GET_TRACK_INFO);
		}
	}
}
