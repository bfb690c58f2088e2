/*
 * Robolectric tests for small UI pieces: the fallback ad manager's dispatch, SlidingPanel's XML
 * duration, the marquee title in the controls layout and the about dialog's version text. All
 * tests share one activity field, created per test instance.
 */
package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsAndViewsTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void fallbackManagerDispatchesToEveryNetworkAndChoosesNone() throws Exception {
		// Fills each static non-primitive field of FallbackAdManager with a fresh instance from
		// its no-argument constructor, so the dispatch calls below reach real objects.
		for (Field f : FallbackAdManager.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
				f.setAccessible(true);
				java.lang.reflect.Constructor<?> ctor = f.getType().getDeclaredConstructor();
				ctor.setAccessible(true);
				f.set(null, ctor.newInstance());
			}
		}
		FallbackAdManager.dispatchCreate(activity);
		FallbackAdManager.dispatchStart(activity);
		FallbackAdManager.dispatchResume(activity);
		FallbackAdManager.checkNetworks();
		FrameLayout container = new FrameLayout(activity);
		FallbackAdManager manager = new FallbackAdManager();
		// Two fallback calls in a row, then a reset. The container must stay empty, meaning no
		// network added a view.
		manager.showNextFallbackNetwork(container);
		manager.showNextFallbackNetwork(container);
		manager.resetFallbackIndex();
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void slidingPanelReadsItsDurationFromXml() throws Exception {
		SlidingPanel panel = new SlidingPanel(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.animationDuration, "500").build());
		// The field is private, so it is read by reflection; "500" in the attribute set must come
		// out as the int 500.
		Field duration = SlidingPanel.class.getDeclaredField("animationDuration");
		duration.setAccessible(true);
		assertEquals(500, duration.getInt(panel));
	}

	@Test
	public void controlsLayoutHasAMarqueeTitle() {
		View controls = LayoutInflater.from(activity).inflate(R.layout.radio_controls, null);
		TextView title = (TextView) controls.findViewById(R.id.track_title);
		assertTrue(title instanceof ScrollingTextView);
		assertEquals(TextUtils.TruncateAt.MARQUEE, title.getEllipsize());
		// A marquee only scrolls on a focused or selected view, so the layout must give the title
		// focus.
		assertTrue(title.isFocused());
	}

	@Test
	public void aboutDialogShowsTheAppVersion() {
		AlertDialog dialog = AboutDialogFactory.create(activity);
		dialog.show();
		TextView version = (TextView) dialog.findViewById(R.id.app_version);
		assertEquals("Version 4.0.9", version.getText().toString());
	}
}
