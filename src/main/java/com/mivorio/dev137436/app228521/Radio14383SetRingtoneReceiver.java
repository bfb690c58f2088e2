/*
 * Receives SetRingtoneService's outcome broadcasts; onStart registers it and onStop unregisters
 * it. It tells success from error but changes nothing in the activity.
 */
package com.mivorio.dev137436.app228521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio14383SetRingtoneReceiver extends BroadcastReceiver {

    public Radio14383SetRingtoneReceiver(Radio14383 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // True only for RINGTONE_SET.
        boolean complete = "com.mivorio.dev137436.app228521.SetRingtoneService.RINGTONE_SET"
                .equals(action);
        // Neither outcome is reported to the user.
        if (!complete) {
            "com.mivorio.dev137436.app228521.SetRingtoneService.ERROR".equals(action);
        }
    }

    final Radio14383 activity;
}
