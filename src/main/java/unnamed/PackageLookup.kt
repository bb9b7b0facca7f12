@file:JvmName("PackageLookup")

package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.os.UserManager

/**
 * An app installed in another profile of this user (a work or clone profile): its package, the
 * profile's user id and the copy's uid. [key] is the selection key, as [AppInfo.key] builds it.
 */
class RunningApp(
    @JvmField val packageName: String,
    @JvmField val userId: Int,
    @JvmField val uid: Int,
) {
    fun key(): String = if (userId == 0) packageName else "$userId:$packageName"
}

/** The app copies of this user's other profiles. */
class RunningApps(@JvmField val apps: List<RunningApp>) {
    companion object {
        @JvmField
        val EMPTY = RunningApps(emptyList())
    }
}

/** True for this app itself: it is never listed nor firewalled. */
fun isIgnored(context: Context, packageName: String): Boolean = packageName == context.packageName

/** True for a package the app list leaves out (this app itself, as MainActivity.loadAppList does). */
fun AppFilter.isExcluded(context: Context, packageName: String): Boolean = isIgnored(context, packageName)

/**
 * Whether the saved selection names app copies one by one ("userId:package" keys of a profile).
 * Then a profile's copy is selected only by its own key; otherwise a package name selects every
 * copy of the app.
 */
fun usesUidKeys(context: Context): Boolean {
    val selected = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        .getStringSet("selected_apps", emptySet()) ?: return false
    return selected.any { key ->
        val sep = key.indexOf(':')
        sep > 0 && (key.substring(0, sep).toIntOrNull() ?: 0) != 0
    }
}

/**
 * The launchable apps of this user's other profiles, one entry per package and profile; null
 * when the profiles cannot be read.
 */
fun getRunningApps(context: Context): RunningApps? {
    val userManager = context.getSystemService(UserManager::class.java) ?: return null
    val launcherApps = context.getSystemService(LauncherApps::class.java) ?: return null
    val me = android.os.Process.myUserHandle()
    return try {
        val apps = LinkedHashMap<String, RunningApp>()
        for (profile in userManager.userProfiles) {
            if (profile == me) continue
            // UserHandle.hashCode() is its user id (getIdentifier() is not public API).
            val userId = profile.hashCode()
            for (activity in launcherApps.getActivityList(null, profile)) {
                val info = activity.applicationInfo
                val app = RunningApp(info.packageName, userId, info.uid)
                apps.putIfAbsent(app.key(), app)
            }
        }
        RunningApps(apps.values.toList())
    } catch (e: RuntimeException) {
        null
    }
}

/**
 * The ApplicationInfo of [packageName] as installed for [userId] (this user or one of its
 * profiles), or null when it is not installed there.
 */
fun findApplicationInfo(context: Context, packageName: String, userId: Int): ApplicationInfo? {
    val user = UserProfiles.handleOf(userId)
    return try {
        if (user == android.os.Process.myUserHandle()) {
            context.packageManager.getApplicationInfo(packageName, 0)
        } else {
            context.getSystemService(LauncherApps::class.java)?.getApplicationInfo(packageName, 0, user)
        }
    } catch (e: Exception) {
        null
    }
}
