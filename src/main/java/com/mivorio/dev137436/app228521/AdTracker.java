package com.mivorio.dev137436.app228521;

import android.app.Activity;

/**
 * Stand-in for an outside ad-tracking service: the session calls the screens make are no-ops.
 */
final class AdTracker {

	/**
	 * Does nothing, so repeated calls have no effect.
	 */
	static void initialize(Activity activity) {}
}
