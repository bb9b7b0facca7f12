/*
 * Posts a low-importance notice that closes when tapped. It uses one channel and a fixed id, so
 * each new message replaces the one shown before it.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.norlavik.shizuwall.R

/** Posts the profile notices (a profile switched by the `shizuwall.PROFILE` broadcast). */
object ProfileNotifier {
    private const val CHANNEL = "profile_channel"
    private const val NOTIFICATION_ID = 2100

    @JvmStatic
    fun notify(context: Context, message: String) {
        // If there is no NotificationManager, the notice is dropped without any error.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // The channel is created on every call, before posting, because Android 8+ needs the
        // channel to exist before a notice can be posted.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, context.getString(R.string.profiles), NotificationManager.IMPORTANCE_LOW)
        )
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_picon_shield)
            .setContentTitle(context.getString(R.string.profiles))
            .setContentText(message)
            .setAutoCancel(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }
}
