package com.mivorio.dev137436.app228521;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Takes a banner view out of its parent once its slide-out animation has ended.
 */
final class ViewRemover implements Animation.AnimationListener {
	private final View view;

	ViewRemover(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The parent is looked up when the animation ends, not when it starts; a view already
		// detached is left alone.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
	}
}
