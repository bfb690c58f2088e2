package com.mivorio.dev137436.app228521;

import android.content.DialogInterface;

/**
 * Marks track info hidden when its dialog is cancelled.
 */
final class AlternateDismissCancelListener implements DialogInterface.OnCancelListener {

    final Radio55521 activity;

    AlternateDismissCancelListener(Radio55521 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
