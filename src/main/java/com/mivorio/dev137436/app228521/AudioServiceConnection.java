/*
 * Bridges the binding of AudioCacheService into AudioService. On connect it unwraps the binder and
 * stores the service on AudioService along with a bound flag; on disconnect it clears both.
 */
package com.mivorio.dev137436.app228521;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
		implements ServiceConnection {
	final AudioService service;

	AudioServiceConnection(AudioService service) {
		this.service = service;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService, otherwise the
		// casts throw ClassCastException.
		service.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		service.cacheServiceBound = true;
	}

	public final void onServiceDisconnected(ComponentName componentname) {
		// The flag is cleared before the reference, so code that checks cacheServiceBound first
		// does not reach the cleared field while it still reads as bound.
		service.cacheServiceBound = false;
		service.cacheService = null;
	}
}
