/*
 * Failure path of the track-info lookup: it removes the loading dialog and shows a long error
 * toast, without clearing the pending task or item.
 */
package com.mivorio.dev137436.app228521;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Radio14383 activity;

    TrackInfoErrorRunnable(Radio14383 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    	activity.removeDialog(Radio14383.DIALOG_GET_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
