/*
 * Shows one row per configured screen and starts the activity named at the clicked row's position;
 * the adapter refreshes its resources each time the screen restarts and is released when the
 * screen is destroyed.
 */
package com.mivorio.dev137436.app228521;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Launcher: lists the app's screens from the activity arrays and starts the one picked.
 */
public class Dashboard extends SherlockListActivity {
	private DashboardAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new DashboardAdapter(this);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The click position is used directly as an index into activity_classes, so the adapter's
		// rows must follow that array's order.
		String activityClass = getResources().getStringArray(R.array.activity_classes)[position];
		startActivity(new Intent().setClassName(this, ActionBarHelper.getClassName(this, activityClass)));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		adapter.refreshResources(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.release();
	}
}
