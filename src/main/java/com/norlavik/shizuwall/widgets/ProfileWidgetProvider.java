package com.norlavik.shizuwall.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

public class ProfileWidgetProvider extends AppWidgetProvider {
    /** Redraws every placed widget of this provider. */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, ProfileWidgetProvider.class));
        if (ids.length > 0) {
            new ProfileWidgetProvider().onUpdate(context, manager, ids);
        }
    }
}
