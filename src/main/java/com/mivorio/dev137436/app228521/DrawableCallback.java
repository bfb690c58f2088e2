/*
 * Receives a drawable once an asynchronous load has produced it.
 */
package com.mivorio.dev137436.app228521;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	void onDrawableLoaded(Drawable drawable);
}
