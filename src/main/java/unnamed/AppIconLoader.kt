package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.LruCache
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Loads app icons for the app list rows. [loadInto] stands in for ForegroundWatcher's loadIcon
 * (AppListAdapter's ForegroundWatcher.loadAppIcon) until that file is in the build.
 */
object AppIconLoader {
    /**
     * Shows the icon of [packageName] for [userId] in [view]: at once from [cache], or else loaded
     * by IconLoadCoroutine's loadIcon in the scope of the view's lifecycle owner. The view's tag
     * holds the row key, so a view that was rebound to another app meanwhile is left alone.
     */
    @JvmStatic
    fun loadInto(view: ImageView, packageName: String, userId: Int, cache: LruCache<String, Bitmap>?) {
        val key = if (userId == 0) packageName else "$userId:$packageName"
        view.tag = key
        // Cleared so a recycled view does not show the previous app's icon while this one loads.
        view.setImageDrawable(null)
        val cached = cache?.get(key)
        if (cached != null) {
            view.setImageBitmap(cached)
            return
        }
        var current: Context = view.context
        while (current !is LifecycleOwner) {
            current = (current as? ContextWrapper)?.baseContext ?: return
        }
        val context = view.context
        current.lifecycleScope.launch(Dispatchers.IO) {
            loadIcon(context, packageName, userId, cache, key, view)
        }
    }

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
