/*
 * Reacts to newly installed apps. It reads saved preferences to decide whether a new app should be
 * firewalled automatically, records the app in the selected-app set, asks the firewall control
 * receiver to apply the rule, and posts a notification whose one action button depends on the
 * current firewall state. A separate helper starts or stops the monitoring foreground service from
 * the same preferences. Both methods read the private preferences file named by PREFS_NAME, so the
 * selected-app set and count written here sit beside the toggles read here.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.norlavik.shizuwall.R;
import com.norlavik.shizuwall.receivers.FirewallControlReceiver;
import com.norlavik.shizuwall.receivers.NotificationActionReceiver;
import com.norlavik.shizuwall.services.AppMonitorService;
import com.norlavik.shizuwall.ui.BaseActivity;
import com.norlavik.shizuwall.ui.MainActivity;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Pair;
import kotlin.text.StringsKt;

public final class AppMonitorNotifier {
    /**
     * This one preferences file holds every toggle read in this class and the selected_apps set
     * and selected_count written here.
     */
    private static final String PREFS_NAME = "ShizuWallPrefs";

    /**
     * Keeps the monitor service running while any of three toggles is on (monitoring,
     * auto-firewalling new apps, status notification) and stops it once all three are off. The
     * choice is re-derived from preferences on each call, so the class keeps no state of its own.
     */
    public static void syncAppMonitorService(BaseActivity baseActivity) {
        final SharedPreferences sharedPreferences = baseActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final Intent intent = new Intent(baseActivity, AppMonitorService.class);
        if (sharedPreferences.getBoolean("app_monitor_enabled", false) ||
                sharedPreferences.getBoolean("auto_firewall_new_apps", false) ||
                sharedPreferences.getBoolean("show_firewall_status_notification", false)) {
            // The platform requires the started service to enter the foreground shortly after this
            // call.
            baseActivity.startForegroundService(intent);
        } else {
            baseActivity.stopService(intent);
        }
    }

    /**
     * Handles one newly installed app given by s, which is either a bare package or a
     * user-prefixed entry. The steps run in a fixed order: resolve the package, maybe
     * auto-firewall it, return early if neither monitoring nor auto-firewalling applies, then
     * build and post the notification. An unresolvable package still gets a notification, titled
     * with the bare package and without a large icon.
     */
    public static void showNewAppNotification(final Context context, final String s) {
        String barePackage = s;
        s.getClass();
        // Entries may be prefixed with a numeric user id ("10:com.app")
        final int index = s.indexOf(':');
        // Example: "10:com.app" gives index 2 and "10" parses as an int, so barePackage becomes
        // "com.app". ":com.app" (index 0) and "a:b" (non-numeric prefix) keep the whole string.
        if (index > 0 && StringsKt.toIntOrNull(s.substring(0, index)) != null) {
            barePackage = s.substring(index + 1);
        }
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo application = null;
        try {
            // A missing package leaves application null, and later steps check for null instead of
            // failing.
            application = packageManager.getApplicationInfo(barePackage, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        // An unknown package counts as having internet.
        final int hasInternet = (application == null || packageManager.checkPermission("android.permission.INTERNET", barePackage) == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final int monitorEnabled = sharedPreferences.getBoolean("app_monitor_enabled", false) ? 1 : 0;
        final int firewallEnabled = sharedPreferences.getBoolean("firewall_enabled", false) ? 1 : 0;
        // savedMode only picks the notification's action button; the firewall branch below reads
        // the mode through FirewallController instead.
        final String modeName = sharedPreferences.getString("firewall_mode", "DEFAULT");
        final FirewallMode savedMode = FirewallMode.Companion.fromString(modeName);
        final FirewallMode whitelist = FirewallMode.WHITELIST;
        int autoFirewalled = 0;
        // Firewall side effects happen only for apps that hold the internet permission or could
        // not be resolved. Any other app never gets a rule and is never added to the list.
        if (hasInternet != 0) {
            final int userIdOf = Utils.userIdOf(s);
            String appKey = Utils.packageOf(s);
            if (userIdOf != 0) {
                // Secondary-user apps are keyed as "userId:package", e.g. "10:com.app"; a zero
                // user id keeps the bare package.
                appKey = userIdOf + ":" + appKey;
            }
            final SharedPreferences firewallPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            final boolean firewallOn = firewallPrefs.getBoolean("firewall_enabled", false);
            final FirewallMode currentMode = FirewallController.INSTANCE.firewallMode(firewallPrefs);
            // Auto-firewalling needs three things: the firewall on, the new-apps toggle on, and a
            // mode other than whitelist. In whitelist mode the app joins no list and is handled
            // only by the broadcast below.
            if (firewallOn && firewallPrefs.getBoolean("auto_firewall_new_apps", false) && currentMode != whitelist) {
                autoFirewalled = 1;
            }
            if (autoFirewalled != 0) {
                final Set<String> stringSet = firewallPrefs.getStringSet("selected_apps", Collections.emptySet());
                final Set<String> selected;
                if (stringSet != null) {
                    // A new set is needed because the instance returned by getStringSet must not
                    // be modified in place; LinkedHashSet keeps the stored order.
                    selected = new LinkedHashSet<>(stringSet);
                } else {
                    selected = new LinkedHashSet<>();
                }
                // add returns false for a key that is already present, so a repeat install writes
                // nothing; selected_count always equals the set size after a write.
                if (selected.add(appKey)) {
                    firewallPrefs.edit().putStringSet("selected_apps", selected).putInt("selected_count", selected.size())
                            .apply();
                }
            }
            // The control broadcast goes out for an auto-firewalled app. It also goes out for any
            // internet-capable new app while the firewall is on in whitelist mode. Each time it
            // carries state true for this single key, with the automation-event flag set.
            if (autoFirewalled != 0 || (firewallOn && currentMode == whitelist)) {
                final Intent intent = new Intent(context, FirewallControlReceiver.class);
                intent.setAction("shizuwall.CONTROL");
                intent.putExtra("state", true);
                intent.putExtra("apps", appKey);
                intent.putExtra("com.example.shizuwall.EXTRA_AUTOMATION_EVENT", true);
                context.sendBroadcast(intent);
            }
        }
        // With monitoring off, a notification appears only for an app that was just
        // auto-firewalled; the broadcast above has already been sent either way.
        if (monitorEnabled == 0 && autoFirewalled == 0) {
            return;
        }
        final Pair action;
        // Checks run in priority order: no internet gives Dismiss, firewall off offers adding to
        // the list, an auto-firewalled app offers allowing and unselecting it, whitelist mode
        // offers allowing it, and otherwise the button firewalls the app.
        if (hasInternet == 0) {
            action = new Pair(context.getString(R.string.dismiss), "com.example.shizuwall.ACTION_DISMISS");
        }
        else if (firewallEnabled == 0) {
            action = new Pair(context.getString(R.string.add_to_selected_list), "com.example.shizuwall.ACTION_ADD_TO_LIST");
        }
        else if (autoFirewalled != 0) {
            action = new Pair(context.getString(R.string.allow_app), "com.example.shizuwall.ACTION_ALLOW_AND_UNSELECT");
        }
        else if (savedMode == whitelist) {
            action = new Pair(context.getString(R.string.allow_app), "com.example.shizuwall.ACTION_WHITELIST_APP");
        }
        else {
            action = new Pair(context.getString(R.string.firewall_app), "com.example.shizuwall.ACTION_FIREWALL_APP");
        }
        final Object first = action.getFirst();
        first.getClass();
        final String actionLabel = (String) first;
        final String actionName = (String) action.getSecond();
        // The id comes from the entry's hash, so a repeat install of the same entry replaces its
        // earlier notification; the addition wraps silently when the hash is near
        // Integer.MAX_VALUE.
        final int notificationId = 3000 + s.hashCode();
        final Intent actionIntent = new Intent(context, NotificationActionReceiver.class);
        actionIntent.setAction(actionName);
        final int userIdOf2 = Utils.userIdOf(s);
        final String packageName = Utils.packageOf(s);
        // The receiver gets the same userId:package key format used in the selected-app set, plus
        // the notification id.
        actionIntent.putExtra("extra_package_name", userIdOf2 != 0 ? userIdOf2 + ":" + packageName : packageName);
        actionIntent.putExtra("notification_id", notificationId);
        // Using s.hashCode as the request code keeps different apps' PendingIntents apart.
        final PendingIntent broadcast = PendingIntent.getBroadcast(context, s.hashCode(), actionIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping the notification body opens the main screen, closing any activities stacked
        // above it in an existing task.
        final PendingIntent activity = PendingIntent.getActivity(context, s.hashCode(),
                new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "app_monitor_channel_loud");
        notificationBuilder.setContentIntent(activity);
        String label;
        // Falls back to barePackage when the app could not be resolved.
        if (application == null || (label = packageManager.getApplicationLabel(application).toString()) == null) {
            label = barePackage;
        }
        notificationBuilder.setContentTitle(context.getString(R.string.new_app_installed, label));
        String contentText = barePackage;
        // For user-prefixed entries the profile label is appended, e.g. "com.app · " followed by
        // the label for user 10.
        if (Utils.hasUserPrefix(s)) {
            contentText = barePackage + " · " + UserProfiles.getLabel(context, Utils.userIdOf(s));
        }
        notificationBuilder.setContentText(contentText);
        String subText;
        // The sub text marks apps that lack the internet permission; null leaves it unset.
        if (hasInternet != 0) {
            subText = null;
        }
        else {
            subText = context.getString(R.string.app_info_internet_no);
        }
        notificationBuilder.setSubText(subText);
        notificationBuilder.setSmallIcon(R.drawable.ic_quick_tile);
        Bitmap bitmap;
        if (application != null) {
            final Drawable applicationIcon = packageManager.getApplicationIcon(application);
            applicationIcon.getClass();
            // Non-bitmap icons are rendered onto a bitmap, 48px when the icon has no size
            if (!(applicationIcon instanceof BitmapDrawable)
                    || (bitmap = ((BitmapDrawable) applicationIcon).getBitmap()) == null) {
                // Drawables without an intrinsic size report a non-positive value, so each missing
                // dimension falls back to 48, and the icon is stretched to fill the new ARGB
                // bitmap.
                final int width = applicationIcon.getIntrinsicWidth() > 0 ? applicationIcon.getIntrinsicWidth() : 48;
                final int height = applicationIcon.getIntrinsicHeight() > 0 ? applicationIcon.getIntrinsicHeight() : 48;
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                applicationIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                applicationIcon.draw(canvas);
            }
        }
        else {
            bitmap = null;
        }
        IconCompat largeIcon;
        if (bitmap == null) {
            largeIcon = null;
        }
        else {
            // No bitmap means no large icon.
            largeIcon = IconCompat.createWithBitmap(bitmap);
        }
        notificationBuilder.setLargeIcon(largeIcon == null ? null : largeIcon.toIcon(context));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Adds the single action button, using the label and action chosen earlier; icon 0 gives
        // the button no icon.
        notificationBuilder.addAction(new NotificationCompat.Action(0, actionLabel, broadcast));
        final Notification notification = notificationBuilder.build();
        notification.getClass();
        final Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
        systemService.getClass();
        final NotificationManager notificationManager = (NotificationManager) systemService;
        // The channel is registered again on every call. For an existing id this keeps the user's
        // importance setting and only refreshes the name and description, so it just ensures the
        // channel exists before notify.
        final NotificationChannel notificationChannel = new NotificationChannel("app_monitor_channel_loud",
                context.getString(R.string.app_installed_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(context.getString(R.string.app_installed_notification_channel_description));
        notificationChannel.enableVibration(true);
        notificationManager.createNotificationChannel(notificationChannel);
        notificationManager.notify(notificationId, notification);
    }
}
