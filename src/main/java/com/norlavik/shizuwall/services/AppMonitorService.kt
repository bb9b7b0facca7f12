/*
 * Watches package installs and keeps a foreground notification that shows the firewall state.
 * onCreate reads the preferences, creates the channel, posts the notification through
 * startForeground, and then registers the install receiver and the preference listener. onDestroy
 * unregisters both. Each first install, but never an update, is handed on to AppInstalledReceiver
 * with the package name in the extra apps.
 */
package com.norlavik.shizuwall.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.receivers.AppInstalledReceiver
import unnamed.FirewallController
import unnamed.PrefsChangeListener

/**
 * The new-app monitor, a foreground service while pref app_monitor_enabled,
 * auto_firewall_new_apps or show_firewall_status_notification is on (AppMonitorNotifier starts and
 * stops it): each newly installed app goes to AppInstalledReceiver as `shizuwall.APP_INSTALLED`,
 * and its notification shows whether the firewall is on.
 */
class AppMonitorService : Service() {
    /**
     * Set in onCreate before updateNotification reads it, so calling updateNotification any
     * earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences
    private val prefsListener = PrefsChangeListener(0, this)

    private val installReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The intent data is a package: URI, so for package:a.b the scheme-specific part is
            // a.b; when the intent has no data, nothing is sent.
            val packageName = intent.data?.schemeSpecificPart ?: return
            // EXTRA_REPLACING is true when an installed app is being updated, so only newly added
            // apps reach AppInstalledReceiver.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) return
            sendBroadcast(
                Intent(context, AppInstalledReceiver::class.java).setAction("shizuwall.APP_INSTALLED").putExtra("apps", packageName)
            )
        }
    }

    override fun onCreate() {
        super.onCreate()
        prefs = getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        val channel = NotificationChannel(CHANNEL, getString(R.string.app_monitor_channel_name), NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        updateNotification()
        // Package broadcasts carry a package: URI, and a filter without that data scheme would
        // match none of them.
        registerReceiver(installReceiver, IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") })
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
    }

    /** The service's notification: whether the firewall is on. */
    fun updateNotification() {
        val on = FirewallController.isFirewallEnabled(prefs)
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_quick_tile)
            .setContentTitle(getString(if (on) R.string.firewall_on else R.string.firewall_off))
            .setOngoing(true)
            .build()
        // Each call posts under the same NOTIFICATION_ID, so it replaces the earlier notification
        // instead of adding another.
        startForeground(NOTIFICATION_ID, notification)
    }

    override fun onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
        unregisterReceiver(installReceiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL = "app_monitor_channel"
        private const val NOTIFICATION_ID = 2000
    }
}
