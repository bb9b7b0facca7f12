package com.norlavik.shizuwall.receivers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.BackgroundCoroutine

/**
 * The actions of the new-app notification (AppMonitorNotifier): each changes the app's selection
 * and the firewall (through `shizuwall.CONTROL`), then the notification goes and the status bar
 * collapses.
 */
class NotificationActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val key = intent.getStringExtra("extra_package_name") ?: return
        when (intent.action) {
            "com.example.shizuwall.ACTION_ADD_TO_LIST" -> select(context, key, true)
            "com.example.shizuwall.ACTION_ALLOW_AND_UNSELECT" -> {
                select(context, key, false)
                control(context, key, false)
            }
            // In whitelist mode the selected apps are the allowed ones.
            "com.example.shizuwall.ACTION_WHITELIST_APP" -> {
                select(context, key, true)
                control(context, key, false)
            }
            "com.example.shizuwall.ACTION_FIREWALL_APP" -> {
                select(context, key, true)
                control(context, key, true)
            }
        }
        context.getSystemService(NotificationManager::class.java)?.cancel(intent.getIntExtra("notification_id", 0))
        // The status bar closes over the notification that was acted on (BackgroundCoroutine case 10).
        val app = context.applicationContext
        CoroutineScope(Dispatchers.IO).launch { BackgroundCoroutine(app, 10).invoke(null) }
    }

    private fun select(context: Context, key: String, selected: Boolean) {
        val prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        val apps = HashSet(prefs.getStringSet("selected_apps", emptySet()).orEmpty())
        if (selected) apps.add(key) else apps.remove(key)
        prefs.edit().putStringSet("selected_apps", apps).putInt("selected_count", apps.size).apply()
    }

    /** Blocks ([block]) or allows the app through the CONTROL broadcast. */
    private fun control(context: Context, key: String, block: Boolean) {
        context.sendBroadcast(
            Intent(context, FirewallControlReceiver::class.java).setAction("shizuwall.CONTROL")
                .putExtra("state", block).putExtra("apps", key)
                .putExtra("com.example.shizuwall.EXTRA_AUTOMATION_EVENT", true)
        )
    }
}
