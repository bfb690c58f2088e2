/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio activity; it
 * compares the action with both names and changes no activity state or view for either result.
 */
package com.mivorio.dev137436.app228521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio55522SetRingtoneReceiver extends BroadcastReceiver {
    final Radio55522 activity;

    public Radio55522SetRingtoneReceiver(Radio55522 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.mivorio.dev137436.app228521.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev137436.app228521.SetRingtoneService.ERROR".equals(action);
        }

    }
}
