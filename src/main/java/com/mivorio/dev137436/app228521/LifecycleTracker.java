package com.mivorio.dev137436.app228521;

import android.app.Activity;

/**
 * Stand-in for an outside lifecycle analytics service: every hook the station screens call is a
 * no-op. The three screens name the same events differently, so each name is kept here.
 */
final class LifecycleTracker {

	static void onActivityCreated(Activity activity) {}
	static void onActivityStarted(Activity activity) {}
	static void onActivityResumed(Activity activity) {}
	static void onPaused() {}
	static void onActivityPaused(Activity activity) {}
	static void onRestarted() {}
	static void onStopped() {}
	static void onActivityDestroyed(Activity activity) {}
	static void onBackPressed(Activity activity) {}

	static void onCreate(Activity activity) {}
	static void onStart(Activity activity) {}
	static void onResume(Activity activity) {}
	static void beforePause() {}
	static void onPause(Activity activity) {}
	static void onRestart() {}
	static void onStop() {}
	static void onDestroy(Activity activity) {}

	static void trackCreate(Activity activity) {}
	static void trackStart(Activity activity) {}
	static void trackResume(Activity activity) {}
	static void stopTimers() {}
	static void trackPause(Activity activity) {}
	static void resumeTimers() {}
	static void trackStop() {}
	static void trackDestroy(Activity activity) {}
	static void trackBackPressed(Activity activity) {}
}
