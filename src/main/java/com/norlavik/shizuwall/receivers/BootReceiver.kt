package com.norlavik.shizuwall.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.FirewallController
import unnamed.UpdateFirewallPackages
import unnamed.WorkingMode

/** After a reboot the device has forgotten the firewall's rules: a firewall left on is applied again. */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        val pending = goAsync()
        CoroutineScope(Dispatchers.Main).launch {
            UpdateFirewallPackages().bootEvent(this@BootReceiver, context.applicationContext, action, pending)
        }
    }

    /**
     * In Shizuku mode the firewall is applied when Shizuku hands over its binder (ShizuWallApp);
     * in the other modes it is applied now, or turned off when the working mode cannot.
     */
    suspend fun handleBootEvent(context: Context, action: String) {
        if (action != Intent.ACTION_BOOT_COMPLETED) return
        val prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        // The last boot's stamp: the firewall reads as off until it is applied again.
        prefs.edit().remove("firewall_saved_elapsed").apply()
        if (!prefs.getBoolean("firewall_enabled", false)) return
        if (WorkingMode.fromString(prefs.getString("working_mode", "SHIZUKU")) == WorkingMode.SHIZUKU) return
        if (!FirewallController.checkWorkingModeAvailable(context, false) ||
            !FirewallController.ensureFirewallState(context, prefs, true)
        ) {
            FirewallController.setFirewallEnabled(context, prefs, false)
        }
    }
}
