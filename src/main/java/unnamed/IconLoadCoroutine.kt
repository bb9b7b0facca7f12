package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.util.LruCache
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the icon for one row, falling back to the default app icon, stores the
 * bitmap in [cache] and hands it to [targetView] on the main thread.
 */
internal suspend fun loadIcon(
    context: Context,
    packageName: String,
    userId: Int,
    cache: LruCache<String, Bitmap>?,
    key: String,
    targetView: ImageView?,
) {
    try {
        // When neither the app icon nor the default icon loads, nothing is cached and the view is
        // left alone.
        val drawable = AppIconLoader.loadDrawable(context, packageName, userId)
            ?: context.getDrawable(android.R.drawable.sym_def_app_icon)
            ?: return
        // Drawables that are not bitmaps are drawn onto a new bitmap. An unknown intrinsic size (≤
        // 0) falls back to 48×48.
        val bmp = (drawable as? BitmapDrawable)?.bitmap ?: run {
            val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 48
            val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 48
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        }

        // The bitmap is cached even if the row was recycled, so a later bind can reuse it.
        cache?.put(key, bmp)

        withContext(Dispatchers.Main) {
            // the row may have been recycled for another app meanwhile
            if (targetView != null && targetView.tag == key) {
                targetView.setImageBitmap(bmp)
            }
        }
    } catch (e: Exception) {
        // leave the view unchanged
    }
}
