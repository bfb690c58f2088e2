package com.mivorio.dev137436.app228521;

import android.app.Activity;

/**
 * Stand-in for an outside ad network: the lifecycle calls FallbackAdManager forwards are no-ops.
 */
final class SeventhAdNetwork {

	/**
	 * All three lifecycle methods are empty and ignore the activity.
	 */
	void onCreate(Activity activity) {}

	void onStart(Activity activity) {}

	void onResume(Activity activity) {}
}
