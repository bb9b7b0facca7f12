package unnamed

import android.content.Context
import android.widget.Toast
import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.widgets.ProfileWidgetProvider
import org.json.JSONArray
import org.json.JSONObject

/**
 * The saved profiles: a JSON array in pref "profiles" of ShizuWallPrefs. Applying one writes its
 * selection, firewall mode, per-app modes and system-app view into the prefs the app reads them
 * from, and remembers it as the active profile.
 */
object ProfileStore {
    const val KEY_PROFILES = "profiles"
    const val KEY_ACTIVE_PROFILE = "active_profile_id"

    private fun prefs(context: Context) = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)

    @JvmStatic
    fun list(context: Context): List<Profile> {
        val array = runCatching { JSONArray(prefs(context).getString(KEY_PROFILES, "[]")) }.getOrNull() ?: return emptyList()
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            val packages = o.getJSONArray("packages")
            Profile(
                o.getString("id"), o.getString("name"),
                (0 until packages.length()).mapTo(LinkedHashSet()) { packages.getString(it) },
                o.optString("firewallMode", FirewallMode.DEFAULT.name), o.optString("appModesJson", "{}"),
                o.optBoolean("showSystemApps"), o.optLong("createdAt"), o.optString("icon", "shield"), o.optInt("tileSlot"),
            )
        }
    }

    @JvmStatic
    fun findById(context: Context, id: String?): Profile? = list(context).firstOrNull { it.id == id }

    /** Adds [profile], or replaces the stored one with its id, and redraws the profile widgets. */
    @JvmStatic
    fun save(context: Context, profile: Profile) {
        val profiles = list(context).toMutableList()
        val index = profiles.indexOfFirst { it.id == profile.id }
        if (index < 0) profiles.add(profile) else profiles[index] = profile
        write(context, profiles)
    }

    @JvmStatic
    fun delete(context: Context, id: String) = write(context, list(context).filter { it.id != id })

    private fun write(context: Context, profiles: List<Profile>) {
        val array = JSONArray()
        for (p in profiles) {
            array.put(
                JSONObject().put("id", p.id).put("name", p.name).put("packages", JSONArray(p.packages))
                    .put("firewallMode", p.firewallMode).put("appModesJson", p.appModesJson)
                    .put("showSystemApps", p.showSystemApps).put("createdAt", p.createdAt)
                    .put("icon", p.icon).put("tileSlot", p.tileSlot)
            )
        }
        prefs(context).edit().putString(KEY_PROFILES, array.toString()).apply()
        ProfileWidgetProvider.updateWidgets(context)
    }

    /** The active profile's id, or null when none was applied. */
    @JvmStatic
    fun activeId(context: Context): String? = prefs(context).getString(KEY_ACTIVE_PROFILE, null)

    /** Makes [profile] the current selection, firewall mode, per-app modes and system-app view. */
    @JvmStatic
    fun apply(context: Context, profile: Profile) {
        prefs(context).edit()
            .putStringSet("selected_apps", HashSet(profile.packages.map { it.toString() }))
            .putString("firewall_mode", FirewallMode.fromString(profile.firewallMode).name)
            .putString("app_modes_json", profile.appModesJson)
            .putBoolean("show_system_apps", profile.showSystemApps)
            .putString(KEY_ACTIVE_PROFILE, profile.id)
            .apply()
    }

    /** A profile broadcast named no stored profile: says so. */
    @JvmStatic
    fun fallback(context: Context, name: String?, id: String?) {
        Toast.makeText(context, context.getString(R.string.profile_not_found, name ?: id.orEmpty()), Toast.LENGTH_SHORT).show()
    }
}
