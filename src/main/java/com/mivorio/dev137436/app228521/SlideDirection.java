package com.mivorio.dev137436.app228521;

/**
 * Direction in which SlidingBanner.showAnimated slides a banner out of sight; NONE leaves it in place.
 */
enum SlideDirection {
	/**
	 * SecondaryAdNetwork.showAnimated reports failure for all three values.
	 */
	UP, DOWN, NONE
}
