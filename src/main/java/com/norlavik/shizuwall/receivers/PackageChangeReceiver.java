/*
 * Reacts to package added, removed and replaced broadcasts by clearing AppFilter's cached app
 * list. For a removal that is not part of a replace, it passes the application context, the
 * package name and a PendingResult from goAsync to the companion's removePackage. That
 * PendingResult keeps the broadcast open after onReceive returns until it is finished.
 */
package com.norlavik.shizuwall.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import unnamed.AppFilter;
import unnamed.PackageChangeCompanion;

public final class PackageChangeReceiver extends BroadcastReceiver {

    public static final PackageChangeCompanion Companion = new PackageChangeCompanion();
    private static final String TAG = "PackageChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getClass();
        // A null intent or an intent without an action leaves nothing to do.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) return;
        switch (action) {
            // The three actions share one path, and any other action falls through untouched.
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REMOVED:
            case Intent.ACTION_PACKAGE_REPLACED:
                // Get the package name that changed
                String packageName = null;
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data != null) {
                        // For data "package:com.example", the scheme-specific part is
                        // "com.example".
                        packageName = data.getSchemeSpecificPart();
                    }
                }
                // Invalidate the cached app list in AppFilter
                AppFilter.cachedApps = null;
                // A removed package, not one being replaced, leaves the stored lists.
                if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && packageName != null
                        && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // goAsync is called only on this path, so every other case returns with the
                    // broadcast finished normally.
                    Companion.removePackage(context.getApplicationContext(), packageName, goAsync());
                }
                break;
        }
    }
}
