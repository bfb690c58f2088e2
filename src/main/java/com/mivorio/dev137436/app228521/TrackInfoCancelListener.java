package com.mivorio.dev137436.app228521;

import android.content.DialogInterface;

/**
 * Cancelling Radio55522's info dialog marks it as no longer showing.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Radio55522 activity;

    TrackInfoCancelListener(Radio55522 activity) {
        this.activity = activity;
    }

    /**
     * Only the flag changes; the dialog's own cancel takes care of closing it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
