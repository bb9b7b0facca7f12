package com.norlavik.shizuwall.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

import unnamed.ProfileWidgetProviderCompanion;

public class ProfileWidgetProvider extends AppWidgetProvider {
    /** Draws each widget with the profile chosen for it. */
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            ProfileWidgetProviderCompanion.updateAppWidget(context, manager, id);
        }
    }

    /** Redraws every placed widget of this provider. */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, ProfileWidgetProvider.class));
        if (ids.length > 0) {
            new ProfileWidgetProvider().onUpdate(context, manager, ids);
        }
    }
}
