package com.mivorio.dev137436.app228521;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {

    /**
     * Each view lookup is null-checked, so a layout that lacks any of these ids still produces a
     * dialog; the missing fields are simply skipped.
     */
    static AlertDialog create(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The layout and the builder both use the themed context, so the inflated views and the
        // dialog frame take the AboutDialog style; the plain context is used only for string
        // lookups.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View layout = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView versionView = (TextView) layout.findViewById(R.id.app_version);
        if (versionView != null) {
            // The formatted string goes through Html.fromHtml, so the about_dialog_app_version
            // resource may carry markup around the version placeholder.
            versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
        }
        TextView txtvDeveloper = (TextView) layout.findViewById(R.id.app_developer);
        if (txtvDeveloper != null) {
            // The developer name is wrapped in bold tags before formatting, and Html.fromHtml
            // renders it bold inside the surrounding text.
            txtvDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>" + "sampledev" + "</b>")));
            txtvDeveloper.setVisibility(View.VISIBLE);
        }
        TextView txtvVersionCode = (TextView) layout.findViewById(R.id.build_version);
        if (txtvVersionCode != null) {
            txtvVersionCode.setText(context.getString(R.string.about_dialog_build_version, "4.0.9/299"));
        }
        TextView copyright = (TextView) layout.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2014"));
        }
        View separator = layout.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
        // The three branded views are each hidden with GONE rather than INVISIBLE, so they take no
        // space in the layout.
        View banner = layout.findViewById(R.id.about_mivorio);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
        banner = layout.findViewById(R.id.mivorio_logo);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
        banner = layout.findViewById(R.id.mivorio_banner);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
        Tracker.isEnabled();
        View analyticsNotice = layout.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }
        // A null listener only dismisses the dialog.
        return new AlertDialog.Builder(themedContext).setTitle(title).setView(layout).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Reads the versionName from this package's PackageInfo and returns an empty string if the
     * package lookup throws NameNotFoundException.
     */
    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
