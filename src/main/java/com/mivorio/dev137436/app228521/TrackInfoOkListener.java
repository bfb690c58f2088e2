package com.mivorio.dev137436.app228521;

import android.content.DialogInterface;

/**
 * Clicking the info dialog's button marks Radio55522's track info as no longer showing.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {

    final Radio55522 activity;

    TrackInfoOkListener(Radio55522 activity) {
        this.activity = activity;
    }

    /**
     * Same effect as cancelling, so both ways of closing the dialog leave the flag false.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
