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

    /** The persistent root helper (asset root_helper.sh), copied where `su` can run it. */
    fun executableFile(context: Context): File = File(DaemonBootstrap(context).extractAsset("root_helper.sh", "root_helper.sh"))

    private fun stringSet(context: Context, key: String): Set<String> =
        context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE).getStringSet(key, emptySet()) ?: emptySet()
}
