/*
 * Starts the Dashboard launcher list, waits for its row icons to arrive from a loader thread,
 * opens one station and checks that its home item returns to the Dashboard with
 * FLAG_ACTIVITY_CLEAR_TOP. The same controller is then taken through stop and restart twice, and
 * the rows keep their texts and icons and still start their stations. A second test calls
 * IconCache recycle and reload in an order that includes recycling before a reload and twice in a
 * row.
 */
package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void listsTheStationsStartsThePickedOneAndHomeComesBack() throws Exception {
		ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
		Dashboard dashboard = controller.get();
		ListView list = dashboard.getListView();
		// getChildAt works because setup() has laid the list out; index 2 is the third of its
		// three rows.
		View row = list.getChildAt(2);
		ImageView icon = row.findViewById(R.id.dashboard_thumbnail);
		// the icons come from the cache's loader thread
		for (int i = 0; i < 500 && icon.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(icon.getDrawable());
		assertEquals(3, list.getCount());
		assertEquals("Radio 55522", ((TextView) row.findViewById(R.id.dashboard_title)).getText());
		assertEquals("Live radio", ((TextView) row.findViewById(R.id.dashboard_subtitle)).getText());

		// Row 2 is clicked with position and id both 2, and the started intent must name
		// Radio55522.
		list.performItemClick(row, 2, 2);
		Intent picked = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Radio55522.class.getName(), picked.getComponent().getClassName());

		// the station screen binds its services as the system would hand them over
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric hands these binders to the station screen's bindService calls; the
		// AudioService binder is only matched for an intent equal to bind.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
				Robolectric.buildService(AudioCacheService.class).create().get().onBind(null));
		Intent bind = new Intent(app.getPackageName() + ".audio.action.START", null, app, AudioService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				Robolectric.buildService(AudioService.class).create().get().onBind(bind));
		Radio55522 station = Robolectric.buildActivity(Radio55522.class, picked).setup().get();
		shadowOf(station).clickMenuItem(android.R.id.home);
		Intent home = shadowOf(station).getNextStartedActivity();
		assertEquals(Dashboard.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// back on the launcher, twice: the rows keep their texts and icons, and a pick starts again
		for (int pick = 0; pick < 2; pick++) {
			// Runs the pause, stop, restart, resume cycle a return to the launcher causes, then
			// reads the rows again from the same list.
			controller.pause().stop().restart().resume();
			row = list.getChildAt(pick);
			assertEquals("Radio " + (pick == 0 ? "14383" : "55521"),
					((TextView) row.findViewById(R.id.dashboard_title)).getText());
			assertEquals("Live radio and more", ((TextView) row.findViewById(R.id.dashboard_subtitle)).getText());
			assertNotNull(((ImageView) row.findViewById(R.id.dashboard_thumbnail)).getDrawable());
			list.performItemClick(row, pick, pick);
			assertEquals(pick == 0 ? Radio14383.class.getName() : Radio55521.class.getName(),
					shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void iconsRecycledOnceReloadAndRecycleAgain() {
		Application app = RuntimeEnvironment.getApplication();
		IconCache icons = new IconCache(new LruDrawableCache(app), app);
		// The test has no asserts, so an exception from recycling an unloaded cache, or from
		// recycling twice, is its only way to fail.
		icons.recycleIcons();
		icons.reloadIcons(app.getResources());
		icons.recycleIcons();
		icons.recycleIcons();
	}
}
