/*
 * Handles the shizuwall.APP_INSTALLED broadcast by splitting its "apps" extra on commas, trimming
 * each entry, dropping blank ones and posting one new-app notification per remaining package. Any
 * other action, or a missing extra, returns without effect.
 */
package com.norlavik.shizuwall.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlavik.shizuwall.services.AppMonitorService;

import java.util.ArrayList;

import unnamed.AppMonitorNotifier;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppInstalledReceiver extends BroadcastReceiver {
    public AppInstalledReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dereferencing both arguments makes a null context or intent fail at once with
        // NullPointerException.
        context.getClass();
        intent.getClass();
        if (!Intrinsics.areEqual(intent.getAction(), "shizuwall.APP_INSTALLED")) {
            return;
        }
        String appsStr = intent.getStringExtra("apps");
        if (appsStr != null) {
            // Comma-separated package names, trimmed and with empty entries skipped
            final Iterable parts = StringsKt.split(appsStr, new String[]{","}, false, 0);
            // The capacity is the split result's size when it is a Collection, otherwise 10.
            final ArrayList trimmed = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
            for (final Object part : parts) {
                trimmed.add(StringsKt.trim((String) part).toString());
            }
            // Example: " a, ,b," splits into " a", " ", "b", "" and trims to "a", "", "b", "", so
            // only "a" and "b" are kept.
            final ArrayList packageNames = new ArrayList();
            for (final Object name : trimmed) {
                if (((String) name).length() > 0) {
                    packageNames.add(name);
                }
            }
            // A duplicated name gets one notification per occurrence.
            for (final Object packageName : packageNames) {
                AppMonitorService.Companion.getClass();
                AppMonitorNotifier.showNewAppNotification(context, (String) packageName);
            }
        }
    }
}
