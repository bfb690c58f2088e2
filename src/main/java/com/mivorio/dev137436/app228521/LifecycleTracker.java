package com.mivorio.dev137436.app228521;

import android.app.Activity;

/**
 * Stand-in for an outside lifecycle analytics service: every hook the station screens call is a
 * no-op.
 */
final class LifecycleTracker {

	/**
	 * Every hook is empty, so they can be called in any order with any activity, null included.
	 */
	static void onActivityCreated(Activity activity) {}
	static void onActivityStarted(Activity activity) {}
	static void onActivityResumed(Activity activity) {}
	static void onPaused() {}
	static void onActivityPaused(Activity activity) {}
	static void onRestarted() {}
	static void onStopped() {}
	static void onActivityDestroyed(Activity activity) {}
	static void onBackPressed(Activity activity) {}
}
