/*
 * Static helpers that tie the action bar to a fixed list of activities described by two parallel
 * resource arrays: activity_classes holds class names relative to the package, and activity_titles
 * holds the title at the same index. Callers map the current activity to its index, use that index
 * for the title and for the list-navigation selection, and route Home and About menu items through
 * handleOptionsItem.
 */
package com.mivorio.dev137436.app228521;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import junit.framework.Assert;

final class ActionBarHelper {

	/**
	 * Builds each candidate name as package name plus '.' plus array entry and compares it with
	 * the runtime class name. It returns the first matching index, or -1 when none matches. For
	 * example, in package a.b, the entry "Main" matches class a.b.Main.
	 */
	static int indexOfCurrentActivity(Context context) {
		int currentIndex = -1;
		String[] activityClasses = context.getResources().getStringArray(R.array.activity_classes);
		String currentClass = context.getClass().getName();
		String packagePrefix = context.getPackageName() + '.';
		final int count = activityClasses.length;
		for (int index = 0; index < count; index++) {
			String fullClass = packagePrefix + activityClasses[index];
			if (currentClass.equals(fullClass)) {
				currentIndex = index;
				break;
			}
		}
		return currentIndex;
	}

	/**
	 * Returns an empty string when the index is negative, at or past the array length, or the
	 * array is null, so the -1 from indexOfCurrentActivity yields an empty title.
	 */
	static String getTitle(Context context, int index) {
		String title = "";
		String[] titles = context.getResources().getStringArray(R.array.activity_titles);
		if (titles != null && index >= 0 && index < titles.length) {
			title = titles[index];
		}
		return title;
	}

	/**
	 * Matches ignoring case, but the result uses the array entry's own spelling. The loop does not
	 * break, so if several entries match, the last one wins. It returns an empty string when
	 * nothing matches.
	 */
	static String getClassName(Context context, String activityClass) {
		String className = "";
		String[] activityClasses = context.getResources().getStringArray(R.array.activity_classes);
		String packagePrefix = context.getPackageName() + '.';
		final int count = activityClasses.length;
		for (int index = 0; index < count; index++) {
			if (activityClass.equalsIgnoreCase(activityClasses[index])) {
				className = packagePrefix + activityClasses[index];
			}
		}
		return className;
	}

	static void selectNavigationItem(ActionBar actionBar, int index) {
		if (actionBar != null) {
			actionBar.setSelectedNavigationItem(index);
		}
	}

	static void setTitle(ActionBar actionBar, String title) {
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	/**
	 * Every setter runs only when an action bar exists. The title is shown only if showTitle is
	 * true.
	 */
	static void configureActionBar(ActionBar actionBar, boolean showTitle) {
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(showTitle);
		}
	}

	/**
	 * Returns true when the item was handled. Home returns false when no launcher intent could be
	 * built, so the caller can fall back to its own handling. About asks the activity for managed
	 * dialog id 0. Any other id returns false.
	 */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		boolean status = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent launcherIntent = getLauncherIntent(activity);
			if (launcherIntent != null) {
				activity.startActivity(launcherIntent);
				break;
			}
			status = false;
			break;
		case R.id.about:
			activity.showDialog(0);
			break;
		default:
			status = false;
			break;
		}
		return status;
	}

	/**
	 * Returns an Intent that brings the launcher activity back to the top of
	 * the task, or null if no launcher activity is configured, its class
	 * cannot be loaded, it is not an Activity, or it is the current activity.
	 *
	 * @param context
	 *            the context to use to load the launcher class.
	 */
	private static Intent getLauncherIntent(Context context) {
		Intent intent = null;
		Class<?> launcher = null;
		String packageName = context.getPackageName();
		String className = context.getClass().getName();
		String launcherClassName = context.getResources().getString(R.string.activity_launcher_name);

		if (!launcherClassName.equals("")) {
			launcherClassName = packageName + '.' + launcherClassName;
			try {
				launcher = Class.forName(launcherClassName);
				if (Activity.class.isAssignableFrom(launcher)) {
					if (!className.equals(launcher.getName())) {
						intent = new Intent(context, launcher);
						// CLEAR_TOP makes an existing launcher instance in the task come forward
						// and finishes the activities above it, instead of stacking a new copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return intent;
	}

	/**
	 * The assertion throws for a negative initial selection before any action bar change is made.
	 * The adapter is built from the same activity_titles array that getTitle reads, so list
	 * positions line up with the activity indices.
	 */
	static void setupNavigationList(ActionBar actionBar, int initialSelection) {
		Assert.assertTrue(initialSelection >= 0);
		if (actionBar != null) {
			Context context = actionBar.getThemedContext();
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.activity_titles,
					R.layout.sherlock_spinner_dropdown_item);
			adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setListNavigationCallbacks(adapter, new NavigationListener(context, initialSelection, actionBar));
		}
	}
}
