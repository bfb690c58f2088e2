/*
 * Runnable that hands a freshly loaded drawable to the request's callback on the handler's thread.
 * A request without a callback gets nothing.
 */
package com.mivorio.dev137436.app228521;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
	final IconLoader loader;
	final IconRequest request;
	final Drawable drawable;

	DrawableDelivery(IconLoader iconLoader, IconRequest iconRequest,
			Drawable iconDrawable) {
		super();
		loader = iconLoader;
		request = iconRequest;
		drawable = iconDrawable;
	}

	@Override
	public final void run() {
		if (request.callback != null) {
			request.callback.onDrawableLoaded(drawable);
		}
	}
}
