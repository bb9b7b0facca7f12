package com.norlavik.shizuwall.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.norlavik.shizuwall.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import rikka.shizuku.Shizuku
import unnamed.ControlReceiverJob
import unnamed.FirewallMode

/**
 * `shizuwall.CONTROL` for automation: `state` turns the whole firewall on or off, or with `apps`
 * (a comma list) blocks or allows only those apps. EXTRA_AUTOMATION_EVENT asks for failures to be
 * shown. ControlReceiverJob does the work.
 */
class FirewallControlReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "shizuwall.CONTROL" || !intent.hasExtra("state")) return
        val job = ControlReceiverJob(
            context.applicationContext,
            this,
            intent.getStringExtra("apps"),
            intent.getBooleanExtra("state", false),
            intent.getBooleanExtra("com.example.shizuwall.EXTRA_AUTOMATION_EVENT", false),
            goAsync(),
        )
        CoroutineScope(Dispatchers.Main).launch { job.run() }
    }

    /** Waits up to five seconds for Shizuku's binder, which it hands over after its own start. */
    suspend fun waitForShizukuBinder() {
        withTimeoutOrNull(5_000L) {
            while (!Shizuku.pingBinder()) delay(100L)
        }
    }

    /** Says that the listed apps could not be changed. */
    fun warnControlFailure(context: Context, mode: FirewallMode) {
        val text = if (mode == FirewallMode.SCREEN_LOCK_MODE) R.string.control_failed_screen_lock else R.string.control_failed
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }
}
