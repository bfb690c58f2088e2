/*
 * Stores and looks up drawables keyed by an integer position.
 */
package com.mivorio.dev137436.app228521;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
	Drawable get(int position);
	void put(int position, Drawable drawable);

	boolean contains(int position);
}
