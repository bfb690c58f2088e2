package com.mivorio.dev137436.app228521;

import android.app.Activity;

/**
 * Stand-in for an outside analytics service: starting it does nothing.
 */
final class AnalyticsHelper {

	static void start(Activity activity) {}
}
