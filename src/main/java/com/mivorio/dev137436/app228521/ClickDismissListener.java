/*
 * Button handler for the track-info dialog that clears showingTrackInfo whichever button was
 * pressed, so the dialog is no longer treated as shown.
 */
package com.mivorio.dev137436.app228521;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {

    final Radio14383 activity;

    ClickDismissListener(Radio14383 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
