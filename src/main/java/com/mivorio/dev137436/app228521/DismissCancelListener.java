/*
 * Cancel handler that clears the activity's showingTrackInfo flag when its dialog is cancelled
 * rather than closed by a button.
 */
package com.mivorio.dev137436.app228521;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {

    final Radio14383 activity;

    DismissCancelListener(Radio14383 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
