/*
 * Keeps one static slot for each of eleven ad network types and forwards the Activity lifecycle
 * steps create, start and resume to every filled slot, skipping empty ones. Because the slots and
 * the fallback index are static, all instances and activities share them. As an AdBanner, it
 * tracks a fallback position: resetFallbackIndex sets it to zero, and showNextFallbackNetwork
 * advances it before searching for a network. When a network is found, that call links it to this
 * banner, marks it hidden and inflates its layout into the given view.
 */
package com.mivorio.dev137436.app228521;

import android.app.Activity;
import android.view.View;

public final class FallbackAdManager implements AdBanner
{

	//////////////////////////////////////////////////////////////////////////////
	// Main Class Implementation
	//////////////////////////////////////////////////////////////////////////////

	private static final boolean ENABLE_DEBUG = false;
	private static final boolean ENABLE_LOGGING = false;
	
	private static AdNetworkAdapter firstNetwork;
	private static SecondaryAdNetwork secondaryNetwork;
	private static TertiaryAdNetwork tertiaryNetwork;
	private static QuaternaryAdNetwork quaternaryNetwork;
	private static LeadBoltAd leadBoltNetwork;
	private static PrimaryAdNetwork primaryNetwork;
	private static FifthAdNetwork fifthNetwork;
	private static SixthAdNetwork sixthNetwork;
	private static NullAdNetwork nullNetwork;
	private static SeventhAdNetwork seventhNetwork;
	private static EighthAdNetwork eighthNetwork;
	/**
	 * Position in the fallback chain. It starts at 0 as a static default, is reset by
	 * resetFallbackIndex, and is incremented once per showNextFallbackNetwork call that has a
	 * non-null view.
	 */
	private static int currentFallbackIndex;
	
	/**
	 * Evaluates to 7 in both cases: max(0, 7) with debug off and max(1, 7) with it on. It is the
	 * last index the fallback loop visits.
	 */
	private static final int maxFallbackIndex = Math.max(ENABLE_DEBUG ? 1 : 0, 7);

	/**
	 * Calls onCreate on each non-null slot in a fixed order, from firstNetwork through
	 * eighthNetwork. The null checks let any subset of slots be filled.
	 */
	static void dispatchCreate(Activity activity) {
		if (firstNetwork != null) {
			firstNetwork.onCreate(activity);
		}
		if (secondaryNetwork != null) {
			secondaryNetwork.onCreate(activity);
		}
		if (tertiaryNetwork != null) {
			tertiaryNetwork.onCreate(activity);
		}
		if (quaternaryNetwork != null) {
			quaternaryNetwork.onCreate(activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onCreate(activity);
		}
		if (primaryNetwork != null) {
			primaryNetwork.onCreate(activity);
		}
		if (fifthNetwork != null) {
			fifthNetwork.onCreate(activity);
		}
		if (sixthNetwork != null) {
			sixthNetwork.onCreate(activity);
		}
		if (nullNetwork != null) {
			nullNetwork.onCreate(activity);
		}
		if (seventhNetwork != null) {
			seventhNetwork.onCreate(activity);
		}
		if (eighthNetwork != null) {
			eighthNetwork.onCreate(activity);
		}
	}

	// Each network reference is only read here; nothing is called on it.
	static void checkNetworks()
	{
		if (firstNetwork != null) {
			AdNetworkAdapter network = firstNetwork;
		}
		if (secondaryNetwork != null) {
			SecondaryAdNetwork network = secondaryNetwork;
		}
		if (tertiaryNetwork != null) {
			TertiaryAdNetwork network = tertiaryNetwork;
		}
		if (quaternaryNetwork != null) {
			QuaternaryAdNetwork network = quaternaryNetwork;
		}
		if (leadBoltNetwork != null) {
			LeadBoltAd network = leadBoltNetwork;
		}
		if (primaryNetwork != null) {
			PrimaryAdNetwork network = primaryNetwork;
		}
		if (fifthNetwork != null) {
			FifthAdNetwork network = fifthNetwork;
		}
		if (sixthNetwork != null) {
			SixthAdNetwork network = sixthNetwork;
		}
		if (nullNetwork != null) {
			NullAdNetwork network = nullNetwork;
		}
		if (seventhNetwork != null) {
			SeventhAdNetwork network = seventhNetwork;
		}
		if (eighthNetwork != null) {
			EighthAdNetwork network = eighthNetwork;
		}
	}

	/**
	 * Same fixed order and null checks as dispatchCreate, forwarding onStart.
	 */
	static void dispatchStart(Activity activity)
	{
		if (firstNetwork != null) {
			firstNetwork.onStart(activity);
		}
		if (secondaryNetwork != null) {
			secondaryNetwork.onStart(activity);
		}
		if (tertiaryNetwork != null) {
			tertiaryNetwork.onStart(activity);
		}
		if (quaternaryNetwork != null) {
			quaternaryNetwork.onStart(activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onStart(activity);
		}
		if (primaryNetwork != null) {
			primaryNetwork.onStart(activity);
		}
		if (fifthNetwork != null) {
			fifthNetwork.onStart(activity);
		}
		if (sixthNetwork != null) {
			sixthNetwork.onStart(activity);
		}
		if (nullNetwork != null) {
			nullNetwork.onStart(activity);
		}
		if (seventhNetwork != null) {
			seventhNetwork.onStart(activity);
		}
		if (eighthNetwork != null) {
			eighthNetwork.onStart(activity);
		}
	}

	static void reserved() {
	}
	
	/**
	 * Forwards onResume in the same fixed order. These dispatch methods are static and keep no
	 * Activity, so the activity is passed in on every call.
	 */
	static void dispatchResume(Activity activity) {
		if (firstNetwork != null) {
			firstNetwork.onResume(activity);
		}
		if (secondaryNetwork != null) {
			secondaryNetwork.onResume(activity);
		}
		if (tertiaryNetwork != null) {
			tertiaryNetwork.onResume(activity);
		}
		if (quaternaryNetwork != null) {
			quaternaryNetwork.onResume(activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onResume(activity);
		}
		if (primaryNetwork != null) {
			primaryNetwork.onResume(activity);
		}
		if (fifthNetwork != null) {
			fifthNetwork.onResume(activity);
		}
		if (sixthNetwork != null) {
			sixthNetwork.onResume(activity);
		}
		if (nullNetwork != null) {
			nullNetwork.onResume(activity);
		}
		if (seventhNetwork != null) {
			seventhNetwork.onResume(activity);
		}
		if (eighthNetwork != null) {
			eighthNetwork.onResume(activity);
		}
	}

	@Override
	public final void resetFallbackIndex() {
		// After this, the next showNextFallbackNetwork call begins its search at index 1.
		currentFallbackIndex = 0;
	}

	@Override
	public final void showNextFallbackNetwork(View view) {
		// A null view makes the call do nothing, and the index is not advanced.
		if (view != null) {
			SlidingBanner adNetwork = null;
			// The index is advanced before the search, so right after a reset the loop visits i =
			// 1 through 7.
			currentFallbackIndex = currentFallbackIndex + 1;
			// A network is only chosen when ENABLE_DEBUG is set (LeadBolt at index -1)
			for (int i = currentFallbackIndex; i <= maxFallbackIndex; ++i) {
				if (!ENABLE_DEBUG || i != -1) {
					continue;
				}
				if (leadBoltNetwork == null) {
					leadBoltNetwork = new LeadBoltAd();
				}
				adNetwork = leadBoltNetwork;
				break;
			}
			// The chosen network gets a back-reference to this banner and is marked hidden before
			// its view is set up.
			if (adNetwork != null) {
				adNetwork.banner = this;
				adNetwork.hidden = true;
			}
			if (adNetwork != null) {
				// setupView runs only when AdViewHelper.inflateBanner returns a non-null view for
				// the network's layout resource.
				View adBanner = AdViewHelper.inflateBanner(view, adNetwork.getLayoutResId());
				if (adBanner != null) {
					adNetwork.setupView(adBanner);
				}
			}
			return;
		}
	}
}
