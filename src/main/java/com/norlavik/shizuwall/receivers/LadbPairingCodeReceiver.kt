package com.norlavik.shizuwall.receivers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.norlavik.shizuwall.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.SuspendTask

/**
 * Receives the reply typed into the pairing notification (RemoteInput [KEY_PAIRING_CODE]): the
 * six-digit code, optionally with the pairing port, and pairs with the saved host (SuspendTask kind 2).
 */
class LadbPairingCodeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val detail = RemoteInput.getResultsFromIntent(intent)?.getCharSequence(KEY_PAIRING_CODE)?.toString().orEmpty()
        val task = SuspendTask(context, detail, goAsync())
        CoroutineScope(Dispatchers.IO).launch { task(this) }
    }

    companion object {
        const val KEY_PAIRING_CODE = "pairing_code"
        const val CHANNEL_ID = "ladb_pairing"
        const val NOTIFICATION_ID = 1852

        /** "123456", "37123 123456" or "192.168.1.5:37123 123456": the pairing port if given, and the code. */
        @JvmStatic
        fun parseDetails(detail: String): Pair<Int?, String?> {
            val numbers = Regex("\\d+").findAll(detail).map { it.value }.toList()
            val code = numbers.lastOrNull { it.length == 6 }
            val port = numbers.firstOrNull { it.length in 4..5 }?.toInt()?.takeIf { it in 1..65535 }
            return Pair(port, code)
        }

        /** The notification manager, with the pairing channel created. */
        @JvmStatic
        fun notificationManager(context: Context): NotificationManager {
            val manager = context.getSystemService(NotificationManager::class.java)!!
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.ladb_pairing_channel), NotificationManager.IMPORTANCE_HIGH))
            return manager
        }

        /** Shows the pairing's outcome in place of the notification that asked for the code. */
        @JvmStatic
        fun postResultNotification(context: Context, title: String, text: String) {
            notificationManager(context).notify(
                NOTIFICATION_ID,
                NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.wifi_off_24px)
                    .setContentTitle(title).setContentText(text).setAutoCancel(true).build(),
            )
        }
    }
}
