package com.norlavik.shizuwall.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

/** The floating firewall button over other apps; started only when overlays are permitted. */
public class FloatingButtonService extends Service {
    public static void start(Context context) {
        if (Settings.canDrawOverlays(context)) {
            context.startService(new Intent(context, FloatingButtonService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
