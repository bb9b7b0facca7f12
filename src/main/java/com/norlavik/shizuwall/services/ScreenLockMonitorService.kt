package com.norlavik.shizuwall.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.IBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.FirewallController
import unnamed.FirewallMode
import unnamed.ScreenLockMonitorJob
import unnamed.ScreenLockResult
import unnamed.modeSyncCoroutine

/**
 * Runs while the firewall is on in screen-lock mode: the selected apps are blocked once the screen
 * has been off for pref screen_lock_delay_seconds with the device locked, and allowed again when
 * the user unlocks it.
 */
class ScreenLockMonitorService : Service() {
    lateinit var prefs: SharedPreferences
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var watch: Job? = null

    /** The screen's events: screen off starts the lock delay, user present allows the apps again. */
    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> watch(0)
                Intent.ACTION_USER_PRESENT -> onScreenEvent(Intent.ACTION_USER_PRESENT)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        prefs = getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        registerReceiver(screenReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF).apply { addAction(Intent.ACTION_USER_PRESENT) })
    }

    fun isModeActive(): Boolean =
        FirewallController.isFirewallEnabled(prefs) && FirewallController.firewallMode(prefs) == FirewallMode.SCREEN_LOCK_MODE

    /** Runs ScreenLockMonitorJob [variant] in place of the one running: 0 the lock delay, 1 the wait for the unlock. */
    private fun watch(variant: Int) {
        watch?.cancel()
        watch = scope.launch { ScreenLockMonitorJob(this@ScreenLockMonitorService, variant)(this) }
    }

    /**
     * A screen event confirmed by ScreenLockMonitorJob: the firewall follows the lock state
     * (modeSyncCoroutine), and after a block the unlock is waited for.
     */
    fun onScreenEvent(action: String) {
        scope.launch {
            val selected = FirewallController.selectableApps(this@ScreenLockMonitorService, prefs)
            withContext(Dispatchers.IO) { modeSyncCoroutine(prefs, this@ScreenLockMonitorService, ScreenLockResult(selected, emptyList())) }
            if (action == Intent.ACTION_SCREEN_OFF) watch(1)
        }
    }

    override fun onDestroy() {
        unregisterReceiver(screenReceiver)
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** Starts the service when the firewall is on in screen-lock mode, and stops it otherwise. */
        @JvmStatic
        fun updateState(context: Context) {
            val prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
            val intent = Intent(context, ScreenLockMonitorService::class.java)
            if (FirewallController.isFirewallEnabled(prefs) && FirewallController.firewallMode(prefs) == FirewallMode.SCREEN_LOCK_MODE) {
                context.startService(intent)
            } else {
                context.stopService(intent)
            }
        }
    }
}
