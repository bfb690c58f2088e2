/*
 * A SlidingBanner that never produces anything. It inflates no view, uses 0 for both its layout
 * and stub ids, reports itself unavailable, and returns false from every setup and show call.
 */
package com.mivorio.dev137436.app228521;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetwork extends SlidingBanner {
	@Override
	public final View inflate(LayoutInflater inflater) {
		return null;
	}

	@Override
	protected final int getLayoutResId() {
		return 0;
	}

	@Override
	protected final int getStubId() {
		return 0;
	}

	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	protected final boolean setupView(View bannerView) {
		return false;
	}

	@Override
	public final boolean show(Activity activity) {
		return false;
	}

	@Override
	public final boolean showAnimated(Activity activity, ViewGroup rootView, SlideDirection direction) {
		return false;
	}
}
