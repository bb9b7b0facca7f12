package unnamed

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject
import kotlin.coroutines.Continuation

/**
 * An app's network mode (SuspendTask2 kind 8): [mode] "wifi" blocks it on Wi-Fi only, "mobile" on
 * mobile data only, any other value on every network. It is stored where the code reads it: the
 * per-app modes (pref app_modes_json: under the VPN, whose adaptive mode leaves these apps out of
 * the set blocked everywhere) and the VPN's per-network sets (mobile_only_apps, wifi_only_apps). With the firewall on, the device follows at once. The
 * outcome is whether the mode is stored and applied.
 */
class MobileOnlyTask(
    private val prefs: SharedPreferences,
    private val context: Context,
    private val mode: String,
    private val packageName: String,
    completion: Continuation<*>?,
) : RawFunction2 {
    override fun invoke(scope: Any?, continuation: Any?): Any? = callSuspend(continuation as Continuation<*>) { apply() }

    private suspend fun apply(): Boolean {
        val modes = JSONObject(prefs.getString("app_modes_json", null) ?: "{}")
        if (mode == "wifi" || mode == "mobile") modes.put(packageName, mode) else modes.remove(packageName)
        val stored = prefs.edit().putString("app_modes_json", modes.toString())
            .putStringSet("mobile_only_apps", withApp("mobile_only_apps", mode == "mobile"))
            .putStringSet("wifi_only_apps", withApp("wifi_only_apps", mode == "wifi"))
            .commit()
        if (!stored || !FirewallController.isFirewallEnabled(prefs)) return stored
        return FirewallController.ensureFirewallState(context, prefs, true)
    }

    private fun withApp(key: String, add: Boolean): Set<String> {
        val apps = prefs.getStringSet(key, emptySet()).orEmpty()
        return if (add) apps + packageName else apps - packageName
    }
}
