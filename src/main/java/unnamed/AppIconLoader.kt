package unnamed

import android.content.Context
import android.content.pm.LauncherApps
import android.graphics.drawable.Drawable

/** Loads app icons for the app list rows (ForegroundWatcher's loadIcon runs IconLoadCoroutine, which calls this). */
object AppIconLoader {
    /**
     * The icon of [packageName] as installed for [userId], badged for a profile; null when the
     * package is not found for that user.
     */
    @JvmStatic
    fun loadDrawable(context: Context, packageName: String, userId: Int): Drawable? {
        val pm = context.packageManager
        val user = UserProfiles.handleOf(userId)
        if (user == android.os.Process.myUserHandle()) {
            return try {
                pm.getApplicationIcon(packageName)
            } catch (e: Exception) {
                null
            }
        }
        // A profile of this user: LauncherApps can read its packages.
        val info = try {
            context.getSystemService(LauncherApps::class.java)?.getApplicationInfo(packageName, 0, user)
        } catch (e: Exception) {
            null
        } ?: return null
        return pm.getUserBadgedIcon(pm.getApplicationIcon(info), user)
    }
}
