package unnamed

import android.content.Context
import com.norlavik.shizuwall.services.FloatingButtonService

/**
 * What modeSyncCoroutine syncs: [blockPackages] are blocked while the mode's rules say so (the
 * selection), [allowPackages] are allowed again.
 */
class ScreenLockResult(val blockPackages: List<String>, val allowPackages: List<String>)

/** What a background firewall sync changes beyond the device: the floating button, and the turn-off. */
object BackgroundSync {
    /** The application, set at its start. */
    lateinit var context: Context

    /** Redraws the floating button, when it shows. */
    fun updateFloatingButton() {
        FloatingButtonService.instance?.updateFabAppearance()
    }

    /**
     * Turns the firewall off: [packageNames] (null: the active packages) are allowed again and the
     * chain is turned off. Its caller holds the firewall's lock, so it syncs without taking it.
     */
    suspend fun disableFirewall(packageNames: List<String>?) {
        val prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        packageNames?.let { FirewallController.saveActivePackages(prefs, it.toSet()) }
        Syncer.sync(context, emptyList(), emptyList(), false, FirewallController.firewallMode(prefs))
        FirewallController.saveActivePackages(prefs, emptySet())
        FirewallController.setFirewallEnabled(context, prefs, false)
    }
}
