/*
 * Receiver that the activity registers in onStart for the ringtone service's success and error
 * broadcasts; it tells the two actions apart, and neither branch changes the activity.
 */
package com.mivorio.dev137436.app228521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio55521SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Activity passed in at creation and held for as long as the receiver is registered.
	 */
	final Radio55521 activity;
	
	public Radio55521SetRingtoneReceiver(Radio55521 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// The action is compared against both names; any other action is ignored.
		if ("com.mivorio.dev137436.app228521.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev137436.app228521.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
