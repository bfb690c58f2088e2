/*
 * One icon load: the list position to load and the callback to notify.
 */
package com.mivorio.dev137436.app228521;

final class IconRequest {
	public int position;
	public DrawableCallback callback;
	final IconCache owner;

	IconRequest(IconCache iconCache) {
		super();
		owner = iconCache;
	}
}
