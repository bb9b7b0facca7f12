/*
 * Sets up a home-screen widget that shows one profile. The getters give the parent activity this
 * widget's title, subtitle and preview layout, plus a flag asking it to offer a profile choice. On
 * confirmation, the chosen profile's id is stored under a key derived from the widget id, and that
 * widget is then redrawn.
 */
package com.norlavik.shizuwall.ui;

import android.appwidget.AppWidgetManager;

import com.norlavik.shizuwall.R;

import unnamed.Profile;
import unnamed.ProfileWidgetProviderCompanion;

public final class ProfileWidgetConfigActivity extends WidgetConfigActivity {
    private final int titleRes = R.string.widget_profile_label;
    private final int subtitleRes = R.string.widget_config_profile_subtitle;
    private final int previewLayoutRes = R.layout.widget_profile;
    private final boolean picksProfile = true;

    @Override
    public final boolean getPicksProfile() {
        return picksProfile;
    }

    @Override
    public final int getPreviewLayoutRes() {
        return previewLayoutRes;
    }

    @Override
    public final int getSubtitleRes() {
        return subtitleRes;
    }

    @Override
    public final int getTitleRes() {
        return titleRes;
    }

    @Override
    public final void onConfirm(Profile profile) {
        // A null profile returns early, so neither the preferences nor the widget are changed.
        if (profile == null) {
            return;
        }
        // The key includes this id, so widget 7 gets "profile_widget_7"; each widget instance
        // keeps its own profile.
        int appWidgetId = getAppWidgetId();
        String id = profile.id;
        // Remember which profile this widget instance shows, then refresh it
        getSharedPreferences("ShizuWallPrefs", MODE_PRIVATE).edit().putString("profile_widget_" + appWidgetId, id).apply();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ProfileWidgetProviderCompanion.updateAppWidget(this, appWidgetManager, getAppWidgetId());
    }
}
