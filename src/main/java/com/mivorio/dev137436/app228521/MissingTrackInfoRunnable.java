package com.mivorio.dev137436.app228521;

import android.widget.Toast;

/**
 * Closes Radio55522's loading dialog and reports that track info could not be fetched.
 */
final class MissingTrackInfoRunnable implements Runnable {

    final Radio55522 activity;

    MissingTrackInfoRunnable(Radio55522 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This is dialog id 3, the same one that ItemTrackInfoRunnable removes before showing
        // track info.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
