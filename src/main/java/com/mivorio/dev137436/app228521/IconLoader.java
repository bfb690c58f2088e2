/*
 * Worker body that drains the owner's request queue from the front. A request is served from the
 * drawable cache when present. Otherwise its drawable is read from the icon TypedArray, stored in
 * the cache, and posted through the owner's handler for delivery to the request's callback.
 */
package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoader implements Runnable {
	final IconCache owner;

	IconLoader(IconCache iconCache) {
		super();
		owner = iconCache;
	}

	@Override
	public final void run() {
		synchronized (this) {
			while (owner.queue.size() > 0) {
				IconRequest request = (IconRequest) owner.queue.remove(0);
				if (request != null) {
					if (owner.cache.contains(request.position)
							&& owner.cache.get(request.position) != null) {
						owner.handler.post(new CachedDrawableDelivery(this, request));
					} else {
						Context context = null;
						if (owner.contextRef != null) {
							context = (Context) owner.contextRef.get();
						}
						TypedArray icons = null;
						if (owner.iconArrayRef != null) {
							icons = (TypedArray)owner.iconArrayRef.get();
						}
						// A cleared weak array reference is rebuilt once from the context's
						// resources before this request is given up.
						if (icons == null && context != null) {
							owner.reloadIcons(context.getResources());
							if (owner.iconArrayRef != null) {
								icons = (TypedArray)owner.iconArrayRef.get();
							}
						}
						// The position must be non-negative, below 16777215 and inside the array.
						// For example, position 5 with a 3-entry array is skipped and no callback
						// is made.
						if (context != null && icons != null && request != null
								&& request.position >= 0 && request.position < 16777215
								&& request.position < icons.length()) {
							try {
								Drawable drawable = icons.getDrawable(request.position);
								if (drawable != null) {
									owner.cache.put(request.position, drawable);
									owner.handler.post(new DrawableDelivery(this, request, drawable));
								}
							}
							catch(Resources.NotFoundException ignored) {
							}
						}
					}
				}
			}
		}
	}
}
