package com.mivorio.dev137436.app228521;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class AdViewHelper {

	/**
	 * Puts the network's banner layout into the container in place of the previous network's
	 * banner; returns null when the network has no layout.
	 */
	static View inflateBanner(View container, int layoutRes) {
		// 0 is never a valid resource id, so it means no layout, and the container is left as it
		// is.
		if (layoutRes == 0) {
			return null;
		}
		ViewGroup parent = (ViewGroup) container;
		// The old banner is removed before the new one is inflated with attachToRoot false and
		// added once, so the container holds a single banner.
		parent.removeAllViews();
		View banner = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
		parent.addView(banner);
		return banner;
	}
}
