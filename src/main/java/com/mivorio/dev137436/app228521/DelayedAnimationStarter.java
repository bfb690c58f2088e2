/*
 * Starts an animation on a view when run, holding the view only weakly. Nothing happens if the
 * view was collected, the animation is null or the view is GONE.
 */
package com.mivorio.dev137436.app228521;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationStarter implements Runnable {
	private final WeakReference viewRef;
	private final Animation animation;

	public DelayedAnimationStarter(View view, Animation anim) {
		viewRef = new WeakReference<View>(view);
		animation = anim;
	}

	@Override
	public final void run() {
		View target = (View)viewRef.get();
		if (target != null && animation != null && target.getVisibility() != View.GONE) {
			target.startAnimation(animation);
		}
	}
}
