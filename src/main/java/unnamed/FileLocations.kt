package unnamed

import android.content.Context
import java.io.File

object FileLocations {
    /** Packages blocked only on mobile data. */
    @JvmStatic
    fun getBlockedMobile(context: Context): Set<String> = stringSet(context, "mobile_only_apps")

    /** Packages blocked only on Wi-Fi. */
    @JvmStatic
    fun getBlockedWifi(context: Context): Set<String> = stringSet(context, "wifi_only_apps")

    /** The helper daemon's launcher, which runs one daemon command given as its arguments. */
    fun executableFile(context: Context): File = File(context.filesDir, "shizuwall-daemon")

    private fun stringSet(context: Context, key: String): Set<String> =
        context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE).getStringSet(key, emptySet()) ?: emptySet()
}
