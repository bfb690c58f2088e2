/*
 * Broadcast receiver holding a field for the radio activity; its onReceive ignores every intent.
 */
package com.mivorio.dev137436.app228521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio55522AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio55522 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
