package com.norlavik.shizuwall.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.norlavik.shizuwall.R;
import com.norlavik.shizuwall.receivers.FirewallControlReceiver;

import unnamed.FirewallController;

/**
 * The firewall widget: shows whether the firewall is on, and a tap turns it to the other state
 * through the `shizuwall.CONTROL` broadcast. It is redrawn on each change of the state.
 */
public class FirewallWidgetProvider extends AppWidgetProvider {
    /** Redraws every placed widget of this provider. */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, FirewallWidgetProvider.class));
        if (ids.length > 0) {
            new FirewallWidgetProvider().onUpdate(context, manager, ids);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        boolean on = FirewallController.isFirewallEnabled(context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE));
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_firewall);
        views.setTextViewText(R.id.widget_firewall_state, context.getString(on ? R.string.firewall_on : R.string.firewall_off));
        views.setInt(R.id.widget_firewall_state, "setBackgroundColor",
                context.getColor(on ? android.R.color.holo_green_dark : android.R.color.darker_gray));
        Intent toggle = new Intent(context, FirewallControlReceiver.class).setAction("shizuwall.CONTROL").putExtra("state", !on);
        views.setOnClickPendingIntent(R.id.widget_firewall_state, PendingIntent.getBroadcast(context, 0, toggle,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        manager.updateAppWidget(ids, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.example.shizuwall.ACTION_FIREWALL_STATE_CHANGED".equals(intent.getAction())) {
            updateWidgets(context);
        }
    }
}
