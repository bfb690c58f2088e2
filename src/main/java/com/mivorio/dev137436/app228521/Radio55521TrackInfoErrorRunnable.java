/*
 * Removes the loading dialog and shows a long toast saying the track info could not be loaded,
 * without clearing the pending task or item.
 */
package com.mivorio.dev137436.app228521;

import android.widget.Toast;

final class Radio55521TrackInfoErrorRunnable implements Runnable {

    final Radio55521 activity;

    Radio55521TrackInfoErrorRunnable(Radio55521 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    	activity.removeDialog(Radio55521.DIALOG_GET_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
