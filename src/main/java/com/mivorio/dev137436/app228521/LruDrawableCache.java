/*
 * Adapts Picasso's bitmap LruCache to the DrawableCache interface, keying entries by the decimal
 * string of the position. Drawables are stored as bitmaps and wrapped in new BitmapDrawables on
 * read, using resources from a weakly held context.
 */
package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
	private final LruCache lruCache;
	private WeakReference contextRef;

	public LruDrawableCache(Context context) {
		contextRef = null;
		lruCache = new LruCache(context);
		contextRef = new WeakReference<>(context);
	}

	@Override
	public final Drawable get(int index) {
		Bitmap bitmap = lruCache.get(Integer.toString(index));
		Context context = null;
		Resources resources = null;
		if (contextRef != null) {
			context = (Context)contextRef.get();
			if (context != null) {
				resources = context.getResources();
			}
		}
		// Returns null both on a cache miss and when the context has been collected, so a lost
		// context looks the same as a miss.
		if (bitmap != null && resources != null) {
			return new BitmapDrawable(resources, bitmap);
		}
		return null;
	}

	@Override
	public final void put(int position, Drawable drawable) {
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		} else {
			// Non-bitmap drawables are drawn into a bitmap at their intrinsic size, with 1 pixel
			// replacing a size that is zero or missing. For example, a color drawable reporting -1
			// by -1 becomes a 1x1 bitmap.
			int width = drawable.getIntrinsicWidth() > 0? drawable.getIntrinsicWidth(): 1;
			int height = drawable.getIntrinsicHeight() > 0? drawable.getIntrinsicHeight(): 1;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		if (bitmap != null) {
			lruCache.set(Integer.toString(position), bitmap);
		}
	}

	@Override
	public final boolean contains(int position) {
		return lruCache.get(Integer.toString(position)) != null;
	}
}
