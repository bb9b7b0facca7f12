/*
 * Carries out one firewall control request from a broadcast. It waits for the Shizuku binder when
 * that mode is stored. It then either syncs the whole firewall or applies the rule to a
 * comma-separated package list. Finally it finishes the broadcast's pending result, whatever
 * happened.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context

import com.norlavik.shizuwall.receivers.FirewallControlReceiver

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ControlReceiverJob(
    private val context: Context,
    private val receiver: FirewallControlReceiver,
    private val packageNames: String?,
    private val enable: Boolean,
    private val notifyOnFailure: Boolean,
    private val result: BroadcastReceiver.PendingResult
) {
    suspend fun run() {
        try {
            val prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
            val mode = prefs.getString("working_mode", "SHIZUKU")
            if (mode == "SHIZUKU") {
                receiver.waitForShizukuBinder()
            }

            // Splits, trims and drops blank entries: " a, ,b " gives [a, b]. A string of only
            // commas or spaces gives an empty list, which still takes the per-package path below.
            val packages = packageNames?.let { pkgs ->
                pkgs.split(",").map { it.trim().toString() }.filter { it.isNotEmpty() }
            }

            // Describes the target; the value is not used
            (packages?.size ?: "global").toString()

            // A null list means the request named no packages, so the whole firewall state is
            // re-synced instead.
            if (packages == null) {
                FirewallController.ensureFirewallState(context, prefs, enable)
            } else {
                val available = withContext(Dispatchers.Main) {
                    FirewallController.checkWorkingModeAvailable(context, notifyOnFailure)
                }
                if (available) {
                    val applied = withContext(Dispatchers.IO) {
                        applyFirewallToPackages(context, packages, enable, !notifyOnFailure, prefs)
                    }
                    // The warning is only shown when the packages could not be applied and the
                    // request asked for notices.
                    if (!applied && notifyOnFailure) {
                        receiver.warnControlFailure(context, FirewallController.firewallMode(prefs))
                    }
                }
            }
        } catch (e: Throwable) {
            with(context) {
                withContext(Dispatchers.Main) {
                    showToast(e.message ?: e.toString())
                }
            }
        } finally {
            // Runs on success and on every caught throwable; a failure of finish itself is
            // swallowed.
            runCatching { result.finish() }
        }
    }
}
