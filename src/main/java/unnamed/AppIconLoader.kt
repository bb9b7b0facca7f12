package unnamed

import android.content.Context
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Loads app icons off the main thread for the app list rows. */
object AppIconLoader {
    private val executor: ExecutorService = Executors.newFixedThreadPool(2) { task ->
        Thread(task, "AppIconLoader").apply { isDaemon = true }
    }
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Shows the icon of [packageName] for [userId] in [view]: at once from [cache], or else loaded
     * on a background thread and then cached. The view's tag holds the row key, so a view that was
     * rebound to another app meanwhile is left alone.
     */
    @JvmStatic
    fun loadInto(view: ImageView, packageName: String, userId: Int, cache: LruCache<String, Bitmap>?) {
        val key = if (userId == 0) packageName else "$userId:$packageName"
        view.tag = key
        val cached = cache?.get(key)
        if (cached != null) {
            view.setImageBitmap(cached)
            return
        }
        // Cleared so a recycled view does not show the previous app's icon while this one loads.
        view.setImageDrawable(null)
        val context = view.context.applicationContext
        executor.execute {
            val bitmap = try {
                val drawable = loadDrawable(context, packageName, userId)
                    ?: context.packageManager.defaultActivityIcon
                drawable.toBitmap()
            } catch (e: RuntimeException) {
                null
            } ?: return@execute
            cache?.put(key, bitmap)
            mainHandler.post {
                if (view.tag == key) view.setImageBitmap(bitmap)
            }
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
