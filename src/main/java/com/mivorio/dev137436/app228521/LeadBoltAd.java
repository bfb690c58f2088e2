package com.mivorio.dev137436.app228521;

import android.view.View;

/**
 * Stand-in for the outside LeadBolt ad network: it has no banner to offer, so it is never available
 * and sets up no view.
 */
final class LeadBoltAd extends SlidingBanner {

	@Override
	protected int getLayoutResId() {
		// 0 is never a valid resource id, so neither this nor getStubId names a layout or view.
		return 0;
	}

	@Override
	protected int getStubId() {
		return 0;
	}

	@Override
	protected boolean isAvailable() {
		return false;
	}

	@Override
	protected boolean setupView(View v) {
		return false;
	}
}
