/*
 * Checks ShareActionProvider and ActivityHistoryModel against two share targets registered in the
 * shadow package manager for ACTION_SEND with text/plain. The first test fills a submenu from the
 * provider and picks item 1. It expects the started activity to carry the original text, then
 * reads the history file back through a second model and waits until the chosen target ranks
 * first. The second test makes 51 choices and expects only the newest 50 records to remain.
 */
package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

	private Application app;
	private ComponentName mail;
	private ComponentName chat;

	@Before
	public void registerShareTargets() throws Exception {
		app = RuntimeEnvironment.getApplication();
		mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		chat = new ComponentName("org.example.chat", "org.example.chat.Send");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// Both targets get the same filter, so both resolve the share intent.
		for (ComponentName target : new ComponentName[] {mail, chat}) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addDataType("text/plain");
			// addActivityIfNotPresent registers the component first, so the filter has an activity
			// to attach to.
			pm.addActivityIfNotPresent(target);
			pm.addIntentFilterForActivity(target, filter);
		}
	}

	private static Intent shareIntent() {
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Now playing");
	}

	private static ComponentName name(ResolveInfo info) {
		ActivityInfo a = info.activityInfo;
		return new ComponentName(a.packageName, a.name);
	}

	@Test
	public void choiceIsStartedWrittenAndRankedFirstByANewModel() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ShareActionProvider provider = new ShareActionProvider(screen);
		provider.setShareHistoryFileName("share_history.xml");
		provider.setShareIntent(shareIntent());
		SubMenu menu = new MenuBuilder(screen).addSubMenu("Share");
		provider.onPrepareSubMenu(menu);
		// Two entries, one for each target that resolves the share intent.
		assertEquals(2, menu.size());

		ActivityHistoryModel model = ActivityHistoryModel.getInstance(app, "share_history.xml");
		// The target ranked second is read before the click, so the test knows which component
		// item 1 must start.
		ComponentName chosen = name(model.getActivity(1));
		assertTrue(menu.performIdentifierAction(1, 0));
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(chosen, started.getComponent());
		assertEquals("Now playing", started.getStringExtra(Intent.EXTRA_TEXT));

		// Keyed without ".xml", this is a second model on the same file; its read queues after the write.
		ActivityHistoryModel reread = ActivityHistoryModel.getInstance(app, "share_history");
		reread.setIntent(shareIntent());
		// Polls up to 500 times with 10 ms sleeps, idling the looper so the queued read finishes
		// and its ranking is applied.
		for (int i = 0; i < 500 && !chosen.equals(name(reread.getActivity(0))); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(chosen, name(reread.getActivity(0)));
		File file = app.getFileStreamPath("share_history.xml");
		// The saved file must hold the chosen component in flattened form.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(chosen.flattenToString()));
	}

	@Test
	public void historyKeepsTheNewestFiftyRecords() {
		ActivityHistoryModel model = ActivityHistoryModel.getInstance(app, "limit_history.xml");
		model.setIntent(shareIntent());
		// Remembers the second-ranked target before any choice can reorder the list.
		ResolveInfo other = model.getActivity(1);
		// This record, for the first target, becomes the oldest.
		model.chooseActivity(0);
		for (int i = 0; i < 50; i++) {
			// The index is looked up again each round because a choice can move the target's rank.
			model.chooseActivity(model.findActivityIndex(other));
		}
		// 51 choices leave 50 records: the first choice's record, the oldest, is gone, and the
		// first record kept is for other.
		assertEquals(50, model.historicalRecords.size());
		assertEquals(name(other), ((HistoricalRecord) model.historicalRecords.get(0)).activity);
	}
}
