package com.mivorio.dev137436.app228521;

import android.view.View;

/**
 * What a banner reports back to: the manager that picks the next fallback network for a container.
 */
interface AdBanner {
	void resetFallbackIndex();

	/**
	 * view is the banner container for the next network to fill.
	 */
	void showNextFallbackNetwork(View view);
}
