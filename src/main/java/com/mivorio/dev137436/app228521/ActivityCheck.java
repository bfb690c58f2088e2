package com.mivorio.dev137436.app228521;

import android.app.Activity;

/**
 * A banner is only animated for an activity that is not finishing.
 */
final class ActivityCheck {

	/**
	 * Only isFinishing is checked, so an activity that is being recreated still counts as active.
	 */
	static boolean isActive(Activity activity) {
		return !activity.isFinishing();
	}
}
