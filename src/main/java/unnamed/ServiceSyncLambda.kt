/*
 * Pushes firewall on/off changes from three services into device rules, and reconciles the main
 * activity's app list with what is installed. The first two sync functions await
 * FirewallController.ensureFirewallState before refreshing their UI. refreshAppList loads apps on
 * the IO dispatcher, prunes uninstalled packages from the saved active set, may switch the
 * firewall off, and then updates the list, chips, cache and counters.
 */
package unnamed

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.services.FirewallTileService
import com.norlavik.shizuwall.services.FloatingButtonService
import com.norlavik.shizuwall.services.ForegroundDetectionService
import com.norlavik.shizuwall.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Syncs the device to the new firewall state through the working mode, then refreshes the service's own UI.
 */
suspend fun syncFirewallTile(service: FirewallTileService, enabled: Boolean) {
    FirewallController.ensureFirewallState(service, service.sharedPreferences, enabled)
    service.updateTile()
}

/**
 * Like the tile version, an exception from ensureFirewallState skips the appearance update and
 * reaches the caller.
 */
suspend fun syncFloatingButton(service: FloatingButtonService, enabled: Boolean) {
    FirewallController.ensureFirewallState(service, service.sharedPreferences, enabled)
    service.updateFabAppearance()
}

/**
 * Unlike the other two sync functions, failures here are logged and swallowed.
 */
suspend fun syncForegroundDetection(service: ForegroundDetectionService, enabled: Boolean) {
    try {
        service.whileIn(setOf(FirewallMode.FOCUS_TRACKER), Unit) {
            applyFocusTrackerRules(enableState = enabled)
        }
    } catch (e: Exception) {
        Log.e("ForegroundDetection", "Focus Tracker rule update failed", e)
    }
}

/**
 * Reloads the app list, drops active packages that are no longer installed and
 * turns the firewall off when nothing is left to apply it to.
 */
suspend fun refreshAppList(activity: MainActivity, showLoadingIfEmpty: Boolean) {
    // The full loading view is used only when the list is still empty. Otherwise the refresh
    // indicator is used. Both are cleared near the end.
    if (showLoadingIfEmpty && activity.appList.isEmpty()) {
        activity.setAppListLoadingVisible(true)
    } else {
        activity.appListRefreshFader.setRefreshing(true)
    }
    // Launched without being awaited, so the list load does not wait for the backend check.
    if (!ActivityStateChecker.isBackendReady(activity)) {
        activity.lifecycleScope.launch(Dispatchers.IO) { refreshBackendState(activity) }
    }
    val (apps, isInstalled) = withContext(Dispatchers.IO) { activity.loadAppList() }

    // Pruning is skipped while the firewall process runs. Example: active {a, b} with b
    // uninstalled saves {a}, sets the in-memory set to {a} and yields true.
    val removedUninstalled = if (!activity.isFirewallProcessRunning) {
        val active = activity.loadActivePackages().toMutableSet()
        val uninstalled = active.filter { !isInstalled(it) }
        if (uninstalled.isNotEmpty()) {
            active.removeAll(uninstalled.toSet())
            activity.saveActivePackages(active)
        }
        // The in-memory set is replaced with the saved set even when nothing was removed.
        activity.activeFirewallPackages.clear()
        activity.activeFirewallPackages.addAll(active)
        uninstalled.isNotEmpty()
    } else {
        false
    }

    // Disabling needs all four conditions. The toast wording depends on whether pruning emptied
    // the set.
    if (activity.isFirewallEnabled && !activity.isFirewallProcessRunning &&
        activity.activeFirewallPackages.isEmpty() && !activity.firewallMode.allowsEmptySelection()
    ) {
        activity.isFirewallEnabled = false
        activity.saveFirewallEnabled(false)
        activity.setToggleChecked(false)
        activity.applyListInteractionState()
        if (removedUninstalled) {
            Toast.makeText(
                activity,
                activity.getString(R.string.firewall_disabled_active_uninstalled),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(activity, activity.getString(R.string.firewall_disabled_no_apps), Toast.LENGTH_SHORT).show()
        }
    }

    // The list is rebuilt and re-sorted only when its contents changed. The cache below is saved
    // every time.
    if (activity.appList != apps) {
        activity.appList.clear()
        activity.appList.addAll(apps)
        activity.dropUnsupportedSelections()
        activity.sortAndFilterApps(false, !activity.recyclerView.canScrollVertically(-1))
    }
    activity.updateCategoryChips()
    activity.lifecycleScope.launch(Dispatchers.Default) { activity.saveAppListCache(apps) }
    activity.appListRefreshFader.setRefreshing(false)
    if (activity.isAppListLoadingVisible) {
        activity.setAppListLoadingVisible(false)
    }
    activity.updateSelectedCount()
}
