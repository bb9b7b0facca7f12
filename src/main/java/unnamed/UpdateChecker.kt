package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.norlavik.shizuwall.BuildConfig
import com.norlavik.shizuwall.R
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** A release the update address offers: its [version], download page [url] and [notes]. */
class ReleaseInfo(
    @JvmField val version: String,
    @JvmField val url: String?,
    @JvmField val notes: String?,
)

/**
 * The update check. It reads one JSON document from the address in pref [KEY_UPDATE_URL]
 * (ShizuWallPrefs; https://, http:// or file://); with no address set there is no check:
 *
 *     {"version": "1.2", "url": "https://.../download", "notes": "What changed"}
 *
 * Only "version" is required. A release-API answer is read too: "tag_name" (a leading "v"
 * dropped), "html_url" and "body" stand in for the missing keys.
 */
object UpdateChecker {
    /** Pref: the address of the latest release's JSON. */
    const val KEY_UPDATE_URL = "update_url"

    /** Pref: whether the main screen checks for an update when it comes to the front. */
    const val KEY_AUTO_UPDATE_CHECK = "auto_update_check"

    /** Pref: the version the user chose to skip. */
    const val KEY_SKIPPED_UPDATE = "skipped_update"

    private const val TIMEOUT_MILLIS = 10_000

    @Volatile
    private var appContext: Context? = null

    /** Gives the checker the app's context, whose prefs hold the update address. */
    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /** The address the check reads, or null when none is set. */
    @JvmStatic
    fun updateUrl(): String? =
        appContext?.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
            ?.getString(KEY_UPDATE_URL, null)?.trim()?.takeIf { it.isNotEmpty() }

    /** The latest release, or null when the address cannot be read or holds no release. Blocking. */
    @JvmStatic
    fun fetchLatestRelease(): ReleaseInfo? = try {
        val connection = URL(updateUrl() ?: return null).openConnection()
        connection.connectTimeout = TIMEOUT_MILLIS
        connection.readTimeout = TIMEOUT_MILLIS
        connection.setRequestProperty("Accept", "application/json")
        try {
            parseRelease(connection.getInputStream().bufferedReader().use { it.readText() })
        } finally {
            (connection as? HttpURLConnection)?.disconnect()
        }
    } catch (e: Exception) {
        null
    }

    /** Reads a release from the JSON described above; null without a version. */
    @JvmStatic
    fun parseRelease(json: String): ReleaseInfo? {
        val release = JSONObject(json)
        val version = release.optString("version").ifEmpty { release.optString("tag_name").removePrefix("v") }.trim()
        if (version.isEmpty()) return null
        val url = release.optString("url").ifEmpty { release.optString("html_url") }.ifEmpty { null }
        val notes = release.optString("notes").ifEmpty { release.optString("body") }.ifEmpty { null }
        return ReleaseInfo(version, url, notes)
    }

    /** True when [version] is later than this build's version (dotted numbers, "v" prefix allowed). */
    @JvmStatic
    fun isNewerVersion(version: String): Boolean = compareVersions(version, BuildConfig.VERSION_NAME) > 0

    /** Compares dotted versions number by number; missing numbers count as 0 ("1.0" == "1"). */
    @JvmStatic
    fun compareVersions(a: String, b: String): Int {
        val x = versionNumbers(a)
        val y = versionNumbers(b)
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0L }.compareTo(y.getOrElse(i) { 0L })
            if (c != 0) return c
        }
        return 0
    }

    private fun versionNumbers(version: String): List<Long> =
        version.trim().removePrefix("v").split('.', '-', '_', ' ')
            .map { part -> part.takeWhile { it.isDigit() } }
            .takeWhile { it.isNotEmpty() }
            .map { it.toLongOrNull() ?: 0L }

    /**
     * Offers [info]: Download opens its page (when a browser is there), Skip saves the version in
     * pref "skipped_update" so the startup check stops offering it, Later closes the dialog.
     */
    @JvmStatic
    fun showUpdateDialog(activity: Activity, info: ReleaseInfo) {
        if (activity.isFinishing || activity.isDestroyed) return
        val message = activity.getString(R.string.update_available_message, info.version, BuildConfig.VERSION_NAME) +
            (info.notes?.let { "\n\n$it" } ?: "")
        val builder = MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.update_available_title)
            .setMessage(message)
            .setNegativeButton(R.string.update_later, null)
            .setNeutralButton(R.string.update_skip) { _, _ ->
                activity.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
                    .edit().putString(KEY_SKIPPED_UPDATE, info.version).apply()
            }
        val url = info.url
        if (url != null) {
            builder.setPositiveButton(R.string.update_download) { _, _ ->
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(activity, R.string.no_app_to_open, Toast.LENGTH_SHORT).show()
                }
            }
        }
        builder.show()
    }
}
