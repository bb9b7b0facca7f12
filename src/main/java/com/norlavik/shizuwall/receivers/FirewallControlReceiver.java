package com.norlavik.shizuwall.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives `shizuwall.CONTROL`; the automation issue gives it its work. */
public class FirewallControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
