/*
 * Cancel handler that clears the activity's showingTrackInfo flag when its dialog is cancelled
 * rather than closed by a button.
 */
package com.mivorio.dev137436.app228521;

import android.content.DialogInterface;

final class Radio55521DismissCancelListener implements DialogInterface.OnCancelListener {

    final Radio55521 activity;

    Radio55521DismissCancelListener(Radio55521 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
