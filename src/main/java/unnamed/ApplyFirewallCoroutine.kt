/*
 * Runs a firewall apply pass from the main screen, and separately re-runs a database query
 * whenever watched tables change. ApplyFirewallCoroutine loads the selected apps on the IO
 * dispatcher, builds target packages, hands them to UpdateFirewallPackages, then stores and saves
 * the returned list as the active set. InvalidationFlowCoroutine turns each observer signal into a
 * fresh query result.
 */
package unnamed

import android.app.KeyguardManager
import android.content.Context
import android.widget.Toast

import androidx.room.InvalidationTracker
import androidx.work.impl.WorkDatabase_Impl

import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.ui.MainActivity

import java.util.concurrent.Callable

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext

class ApplyFirewallCoroutine(
    private val activity: MainActivity,
    private val appModes: Map<String, Any>,
    private val activePackages: List<String>,
    private val profile: Profile,
    private val selectedPackages: List<String>,
    private val failedPackages: List<String>,
) {
    suspend fun apply() {
        activity.firewallProgressFader.setActive(true)
        activity.applyListInteractionState()

        try {
            val allApps = withContext(Dispatchers.IO) {
                AppsCacheCoroutine.load(activity, selectedPackages)
            }.first

            // If the keyguard service is unavailable, the device counts as unlocked.
            val isDeviceLocked = (activity.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.isDeviceLocked ?: false
            val targets = FirewallCommands.build(activity.firewallMode, allApps, isDeviceLocked, appModes)
            // Removes repeated packages but keeps first-seen order, so [a, b, a] becomes [a, b].
            val targetPackages = LinkedHashSet(targets).toList()

            // Keeps the active packages that are not among the new targets.
            val droppedPackages = activePackages.filter { it !in targetPackages }

            val resultList = withContext(Dispatchers.IO) {
                // The list this call returns, not the targets, becomes the new active set below.
                UpdateFirewallPackages().enableFirewall(activity, targetPackages, failedPackages.toMutableList(), ArrayList(droppedPackages)) as List<String>
            }

            // The list is refilled in place, so anything holding the same list object sees the new
            // contents.
            activity.activeFirewallPackages.clear()
            activity.activeFirewallPackages.addAll(resultList)

            activity.saveActivePackages(activity.activeFirewallPackages)
            activity.saveFirewallEnabled(true)

            // Skipped when no profiles sheet is present.
            activity.profilesBottomSheet?.updateActiveProfile(profile.id)
        } catch (e: Throwable) {
            // A cancelled run ends here; a failed one is told, and the UI is restored below.
            if (e is CancellationException) throw e
            Toast.makeText(activity, activity.getString(R.string.error_format, e.message), Toast.LENGTH_SHORT).show()
        }

        activity.firewallProgressFader.setActive(false)
        activity.isFirewallProcessRunning = false
        activity.applyListInteractionState()
        activity.sortAndFilterApps(silent = false, anchorViewport = true)
    }
}

class InvalidationFlowCoroutine(
    private val database: WorkDatabase_Impl,
    private val observer: InvalidationTracker.Observer,
    private val observerChannel: Channel<Unit>,
    private val callable: Callable<Any?>,
    private val resultChannel: Channel<Any?>,
) {
    suspend fun run() {
        val tracker = database.invalidationTracker
        // The observer is added before the loop and removed in the finally block. It stays
        // attached only while this run collects, whether the loop ends because the channel closes,
        // a call fails or the coroutine is cancelled.
        tracker.addObserver(observer)
        try {
            // run the query again each time the observed tables change
            for (signal in observerChannel) {
                // The signal's own value is unused, and send suspends until resultChannel accepts
                // the result.
                resultChannel.send(callable.call())
            }
        } finally {
            tracker.removeObserver(observer)
        }
    }
}
