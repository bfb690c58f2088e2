/*
 * Reports whether the device has a connected active network, and the streaming and download checks
 * both come down to that same test; init must run before any check, since each one reads the
 * stored context.
 */
package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks for the cache; AudioCacheService hands it the application context in onCreate.
 */
final class ConnectionChecker {
	private static Context context;

	static void init(Context c) {
		context = c.getApplicationContext();
	}

	static boolean isConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Having no active network counts as not connected.
		return info != null && info.isConnected();
	}

	static boolean isStreamingAllowed() {
		return isConnected();
	}

	static boolean isDownloadAllowed() {
		return isConnected();
	}
}
