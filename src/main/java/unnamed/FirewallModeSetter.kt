package unnamed

import com.norlavik.shizuwall.ui.FirewallSettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Stores [mode] when the firewall check fails, re-runs the check, then reports the result on the main thread. */
suspend fun setFirewallMode(activity: FirewallSettingsActivity, mode: FirewallMode) {
    val context = activity.applicationContext
    val wasEnabled = FirewallController.isModeLocked(context, activity.sharedPreferences, true)

    // The mode is stored only when the first check fails, and the check reruns with it; the result
    // reported is still the first check's.
    if (!wasEnabled) {
        activity.sharedPreferences.edit().putString("firewall_mode", mode.name).apply()
        FirewallController.isModeLocked(context, activity.sharedPreferences, true)
    }

    withContext(Dispatchers.Main) {
        activity.onFirewallModeApplied(wasEnabled, mode)
    }
}
