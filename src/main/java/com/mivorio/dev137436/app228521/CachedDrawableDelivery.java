/*
 * Runnable posted through the IconCache handler when an icon is already cached. When it runs, it
 * re-reads the drawable from the owner's cache and delivers it only if the drawable is still
 * present.
 */
package com.mivorio.dev137436.app228521;

import android.graphics.drawable.Drawable;

final class CachedDrawableDelivery implements Runnable {
	final IconLoader loader;
	final IconRequest request;

	CachedDrawableDelivery(IconLoader loader, IconRequest request) {
		super();
		this.loader = loader;
		this.request = request;
	}

	@Override
	public final void run() {
		if (request.callback != null) {
			Drawable drawable = loader.owner.cache.get(request.position);
			if (drawable != null) {
				request.callback.onDrawableLoaded(drawable);
			}
		}
	}

}
