package com.norlavik.shizuwall.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import unnamed.FirewallController2;

/** Runs while the firewall is on in a mode that follows the foreground app. */
public class ForegroundDetectionService extends Service {
    /** Starts the service when the firewall is on in a foreground-aware mode, and stops it otherwise. */
    public static void updateState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE);
        Intent intent = new Intent(context, ForegroundDetectionService.class);
        if (FirewallController2.isFirewallEnabled(prefs) && FirewallController2.INSTANCE.firewallMode(prefs).isActive()) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
