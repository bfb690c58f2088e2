package com.mivorio.dev137436.app228521;

/**
 * Stand-in for an outside analytics service: analytics are always reported as disabled.
 */
final class Tracker {

	/**
	 * Fixed false; no setting or state can turn analytics on.
	 */
	static boolean isEnabled() {
		return false;
	}
}
