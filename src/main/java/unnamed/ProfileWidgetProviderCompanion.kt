package unnamed

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.norlavik.shizuwall.R

/**
 * Draws one profile widget: the icon and name of the profile its config activity chose (pref
 * "profile_widget_<id>"). A tap sends the `shizuwall.PROFILE` broadcast with that profile's id,
 * which applies it.
 */
object ProfileWidgetProviderCompanion {
    @JvmStatic
    fun updateAppWidget(context: Context, manager: AppWidgetManager, appWidgetId: Int) {
        val prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        val profile = ProfileStore.findById(context, prefs.getString("profile_widget_$appWidgetId", null))
        val views = RemoteViews(context.packageName, R.layout.widget_profile)
        views.setImageViewResource(R.id.widget_profile_icon, PiconCatalog.getIconResource(profile?.icon))
        views.setTextViewText(R.id.widget_profile_name, profile?.name ?: context.getString(R.string.widget_profile_label))
        if (profile != null) {
            val apply = Intent("shizuwall.PROFILE").setPackage(context.packageName).putExtra("profile_id", profile.id)
            views.setOnClickPendingIntent(
                R.id.widget_profile_root,
                PendingIntent.getBroadcast(context, appWidgetId, apply, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE),
            )
        }
        manager.updateAppWidget(appWidgetId, views)
    }
}
