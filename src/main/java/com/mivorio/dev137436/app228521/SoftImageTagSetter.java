/*
 * Delivers a loaded drawable to an ImageView only if the view still carries the integer tag given
 * at creation. This drops results for a view whose tag has changed since the request. The view is
 * held by a soft reference, so a collected view gets nothing.
 */
package com.mivorio.dev137436.app228521;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class SoftImageTagSetter implements DrawableCallback {
	private final SoftReference viewRef;
	private final int expectedTag;

	public SoftImageTagSetter(ImageView targetView, int tag) {
		viewRef = new SoftReference<ImageView>(targetView);
		expectedTag = tag;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable) {
		ImageView target = (ImageView)viewRef.get();
		if (target != null) {
			Object tag = target.getTag();
			if (tag != null && tag instanceof Integer) {
				Integer value = (Integer)tag;
				if (value.intValue() == expectedTag) {
					// Clearing the tag makes any later delivery for the same tag a no-op.
					target.setTag(null);
					target.setImageDrawable(drawable);
				}
			}
		}
	}
}
