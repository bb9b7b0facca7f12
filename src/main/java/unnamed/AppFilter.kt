package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo

object AppFilter {
    /** The installed apps, read once; a package change sets it back to null. */
    @JvmField
    @Volatile
    var cachedApps: List<ApplicationInfo>? = null

    /** True for apps of the system image; a package that is not installed is not one. */
    fun isSystemPackage(context: Context, packageName: String): Boolean {
        val apps = cachedApps ?: context.packageManager.getInstalledApplications(0).also { cachedApps = it }
        val app = apps.firstOrNull { it.packageName == packageName } ?: return false
        return app.flags and ApplicationInfo.FLAG_SYSTEM != 0
    }
}
