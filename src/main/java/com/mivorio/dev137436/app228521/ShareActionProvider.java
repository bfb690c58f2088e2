/*
 * Share action for an ActionBarSherlock menu. setShareIntent hands the intent to the
 * ActivityHistoryModel fetched for the history file name, and onPrepareSubMenu lists that model's
 * activities. onMenuItemClick asks the model to choose one and starts it. Every call looks the
 * model up again by context and file name, so setShareHistoryFileName should come first.
 */
package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * Share menu item: a sub-menu of the activities that take the share intent, ranked by the
 * choices recorded in the history file, and starting the one picked.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

    private final Context context;
    private String shareHistoryFileName;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        // No action view is made, so the item acts as a plain entry that opens the sub-menu.
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Cleared first because the sub-menu is prepared again each time it opens.
        subMenu.clear();
        ActivityHistoryModel model = ActivityHistoryModel.getInstance(context, shareHistoryFileName);
        PackageManager packageManager = context.getPackageManager();
        int activityCount = model.getActivityCount();
        for (int i = 0; i < activityCount; i++) {
            ResolveInfo activity = model.getActivity(i);
            // The item id is the model index, which onMenuItemClick passes back to chooseActivity.
            subMenu.add(0, i, i, activity.loadLabel(packageManager))
                    .setIcon(activity.loadIcon(packageManager))
                    .setOnMenuItemClickListener(this);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent launchIntent = ActivityHistoryModel.getInstance(context, shareHistoryFileName)
                .chooseActivity(item.getItemId());
        if (launchIntent != null) {
            // A null intent from chooseActivity starts nothing. The flag drops the started
            // activity from this task when the task is reset, and true is returned either way so
            // the click is consumed.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(launchIntent);
        }
        return true;
    }

    public void setShareHistoryFileName(String shareHistoryFileName) {
        this.shareHistoryFileName = shareHistoryFileName;
    }

    public void setShareIntent(Intent shareIntent) {
        ActivityHistoryModel.getInstance(context, shareHistoryFileName).setIntent(shareIntent);
    }
}
