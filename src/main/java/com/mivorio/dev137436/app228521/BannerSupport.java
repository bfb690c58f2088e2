package com.mivorio.dev137436.app228521;

import android.app.Activity;

/**
 * A banner is 320 x 50 dp (SlidingBanner gives it a 50 dp height), so the screen must be at least
 * 320 dp wide to hold one.
 */
final class BannerSupport {

	/**
	 * Reads the current configuration, so the answer can change after rotation.
	 */
	static boolean isSupported(Activity activity) {
		return activity.getResources().getConfiguration().screenWidthDp >= 320;
	}
}
