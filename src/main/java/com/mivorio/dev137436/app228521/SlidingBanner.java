/*
 * Base class for banner views. Subclasses supply the layout, ViewStub id, availability check and
 * view setup. show() inflates the banner into a stub in the activity layout, and showAnimated()
 * adds it to a parent and slides it out after 20 seconds. The lifecycle hooks do nothing unless
 * overridden.
 */
package com.mivorio.dev137436.app228521;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

public abstract class SlidingBanner {
	boolean hidden = false;
	AdBanner banner;

	protected abstract int getLayoutResId();

	protected abstract int getStubId();

	protected abstract boolean isAvailable();

	protected abstract boolean setupView(View v);

	/**
	 * Returns null when the banner is unavailable, the inflater is null or inflation yields
	 * nothing. The result of setupView is ignored here.
	 */
	public View inflate(LayoutInflater inflater) {
		View view = null;
		int layoutId = getLayoutResId();
		if (isAvailable() && inflater != null) {
			view = inflater.inflate(layoutId, null);
			if (view != null) {
				setupView(view);
			}
		}
		return view;
	}

	/**
	 * Returns true only when the stub exists, BannerSupport allows the banner and setupView
	 * succeeds. Otherwise a found stub is set to GONE so it takes no space.
	 */
	public boolean show(Activity activity) {
		boolean status = false;
		if (isAvailable() && activity != null) {
			ViewStub containerStub = (ViewStub) activity.findViewById(getStubId());
			if (activity != null && containerStub != null) {
				if (BannerSupport.isSupported(activity)) {
					float density = 1.0f;
					if (activity != null) {
						density = activity.getResources().getDisplayMetrics().density;
					}
					// Converts 50 dp to pixels with rounding; at density 2.0 this gives 100 px.
					int defaultHeight = (int)(50 * density + 0.5f);
					containerStub.setLayoutResource(getLayoutResId());

					// Keep the id from the inflated layout instead of assigning one
					containerStub.setInflatedId(View.NO_ID);
					// ViewStub.inflate replaces the stub in its parent, so this method can inflate
					// a given stub only once.
					View bannerView = containerStub.inflate();
					if (bannerView != null) {
						if (defaultHeight > 0) {
							bannerView.setMinimumHeight(defaultHeight);
						}
						status = setupView(bannerView);
					}
					else {
						status = false;
					}
				}
				if (!status) {
					containerStub.setVisibility(View.GONE);
				}
			}
			else {
				status = false;
			}
		}
		else {
			status = false;
		}
		return status;
	}

	/**
	 * Returns true whenever a view was inflated and added to the parent. The slide-out is
	 * scheduled only for UP or DOWN, and only while ActivityCheck reports the activity active;
	 * NONE leaves the view in place.
	 */
	public boolean showAnimated(Activity activity, ViewGroup parent,
			SlideDirection dir) {
		boolean status = false;
		if (activity != null && parent != null) {
			View view;

			view = inflate(activity.getLayoutInflater());
			if (view != null) {
				parent.addView(view);
				// Slide the view out of sight after a delay
				switch (dir) {
				case DOWN:
					if (ActivityCheck.isActive(activity)) {
						status = true;
						Handler animationTimer = new Handler();
						// Relative-to-self Y values from 0 to 1 move the view down by its own
						// height; the UP case uses -1 to move it up. ViewRemover receives the view
						// when the 500 ms animation is set up.
						TranslateAnimation animation = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 1);
						animation.setDuration(500);
						animation.setInterpolator(new AccelerateInterpolator(1f));
						animation.setAnimationListener(new ViewRemover(view));
						animationTimer.postDelayed(new DelayedAnimationStarter(view, animation), 20000);
					}
					break;
				case UP:
					if (ActivityCheck.isActive(activity)) {
						status = true;
						Handler animationTimer = new Handler();
						TranslateAnimation animation = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, -1);
						animation.setDuration(500);
						animation.setInterpolator(new AccelerateInterpolator(1f));
						animation.setAnimationListener(new ViewRemover(view));
						animationTimer.postDelayed(new DelayedAnimationStarter(view, animation), 20000);
					}
					break;
				case NONE:
				default:
					break;
				}
				status = true;
			}
		}
		return status;
	}

	protected void onCreate(Activity activity) {
	}

	protected void onStart(Activity activity) {
	}

	protected void onPause(Activity activity) {
	}

	protected void onResume(Activity activity) {
	}

	protected void onDestroy(Activity activity) {
	}
}
