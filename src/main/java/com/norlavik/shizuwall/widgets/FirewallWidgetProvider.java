package com.norlavik.shizuwall.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

public class FirewallWidgetProvider extends AppWidgetProvider {
    /** Redraws every placed widget of this provider. */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, FirewallWidgetProvider.class));
        if (ids.length > 0) {
            new FirewallWidgetProvider().onUpdate(context, manager, ids);
        }
    }
}
