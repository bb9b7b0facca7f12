package unnamed

import android.content.SharedPreferences
import com.norlavik.shizuwall.services.AppMonitorService
import com.norlavik.shizuwall.services.FirewallTileService
import com.norlavik.shizuwall.services.FloatingButtonService

/**
 * The services' listeners of pref changes, by [kind]: 0 the new-app monitor's notification, 1 the
 * floating button, 2 the tile; each redraws itself when the firewall's state changes.
 */
class PrefsChangeListener(private val kind: Int, private val target: Any) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        when (kind) {
            0 -> if (key == "firewall_enabled") (target as AppMonitorService).updateNotification()
            1 -> if (key == "firewall_enabled") (target as FloatingButtonService).updateFabAppearance()
            else -> FirewallTileService.handlePrefsChange(target as FirewallTileService, prefs, key)
        }
    }
}
