package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * Action-bar list navigation between the stations: choosing an entry of activity_classes starts
 * that activity, and the list goes back to showing the current one.
 */
final class NavigationListener implements ActionBar.OnNavigationListener {

    final Context context;
    final int initialSelection;
    final ActionBar actionBar;

    NavigationListener(Context context, int initialSelection, ActionBar actionBar) {
        this.context = context;
        this.initialSelection = initialSelection;
        this.actionBar = actionBar;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Selecting the current activity (as onStart does) starts nothing.
        if (itemPosition != initialSelection) {
            String[] activityClasses = context.getResources().getStringArray(R.array.activity_classes);
            Intent intent = new Intent();
            // Entries are class names relative to the package: an entry "Foo" starts
            // <package>.Foo. A position past the array's end throws.
            intent.setClassName(context, context.getPackageName() + '.' + activityClasses[itemPosition]);
            context.startActivity(intent);
            // Puts the list back on the current station, so it still shows this station. This
            // reselection starts nothing because of the check above.
            actionBar.setSelectedNavigationItem(initialSelection);
        }
        return true;
    }
}
