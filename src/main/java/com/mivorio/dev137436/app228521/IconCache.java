/*
 * Shared state for background icon loading: a request queue, the drawable cache, a handler for
 * posting results, and one worker thread that runs IconLoader over the queue. The icon TypedArray
 * is held through a weak reference. When that reference is gone, IconLoader calls reloadIcons,
 * which recycles any old array before obtaining a new one from resources.
 */
package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconCache {
	final Handler handler;
	final ArrayList queue;
	final IconLoader loaderTask;
	Thread worker;
	final DrawableCache cache;
	WeakReference contextRef;
	WeakReference iconArrayRef;
	private int iconArrayId;

	IconCache(DrawableCache drawableCache, Context context) {
		handler = new Handler();
		loaderTask = new IconLoader(this);
		worker = new Thread(loaderTask);
		contextRef = null;
		cache = drawableCache;
		iconArrayRef = null;
		iconArrayId = 0;
		queue = new ArrayList();
		// This is the only place the id is set, so reloadIcons always reobtains this same icons
		// array.
		iconArrayId = R.array.activity_icons;
		contextRef = new WeakReference<Context>(context);
		Resources resources = context.getResources();
		if (resources != null) {
			iconArrayRef = new WeakReference<>(resources.obtainTypedArray(R.array.activity_icons));
		}
	}

	/**
	 * Recycles the array while it is still reachable and clears the reference, so it is recycled once.
	 */
	public final void recycleIcons() {
		if (iconArrayRef != null) {
			TypedArray icons = (TypedArray) iconArrayRef.get();
			if (icons != null) {
				icons.recycle();
				iconArrayRef.clear();
			}
		}
	}

	public final void reloadIcons(Resources resources) {
		recycleIcons();
		if (resources != null) {
			iconArrayRef = new WeakReference<TypedArray>(resources.obtainTypedArray(iconArrayId));
		}
	}
}
