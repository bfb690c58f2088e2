/*
 * Button handler that clears showingTrackInfo for whichever button was pressed, so the activity no
 * longer treats the track-info dialog as shown.
 */
package com.mivorio.dev137436.app228521;

import android.content.DialogInterface;

final class Radio55521ClickDismissListener implements DialogInterface.OnClickListener {

    final Radio55521 activity;

    Radio55521ClickDismissListener(Radio55521 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
