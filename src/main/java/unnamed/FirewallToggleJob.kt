/*
 * Runs one firewall enable or disable pass for MainActivity. It shows progress, then splits the
 * requested packages into installed and missing on the IO dispatcher and applies the firewall
 * operation there. From the packages that succeeded it updates the activity's enabled flag, the
 * saved active-package set and the toggle. Failed packages are deselected, or flipped in whitelist
 * mode, and reported in an error dialog unless the recovery dialog already handled them. The
 * finally block turns off progress and clears the running flag on every exit path, including the
 * early return and exceptions.
 */
package unnamed

import android.widget.Toast
import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.services.FloatingButtonService
import com.norlavik.shizuwall.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Enables or disables the firewall for the given packages, then updates the activity's state and UI. */
internal suspend fun toggleFirewall(
    activity: MainActivity,
    enabled: Boolean,
    packagesToEnable: List<String>,
    packagesToDisable: List<String>
) {
    // Progress turns on before any IO, and the finally block is the only place it turns off again.
    activity.firewallProgressFader.setActive(true)
    activity.applyListInteractionState()

    // Only enabling in a dynamic mode triggers the foreground-detection warning; disabling never
    // does.
    if (enabled && activity.firewallMode.isDynamic()) {
        activity.warnIfForegroundDetectionUnavailable()
    }

    try {
        // Only apps is passed to the firewall operation; missing is used just for the count in the
        // toast below.
        val (apps, missing) = withContext(Dispatchers.IO) {
            activity.partitionInstalledPackages(packagesToEnable)
        }

        // Modes that may be on with nothing blocked (whitelist, hybrid, focus tracker, screen
        // lock) may enable with no apps selected; other modes stop here.
        if (enabled && apps.isEmpty() && !activity.firewallMode.allowsEmptySelection()) {
            Toast.makeText(activity, activity.getString(R.string.none_selected_apps_installed), Toast.LENGTH_SHORT)
                .show()
            activity.setToggleChecked(false)
            activity.appListAdapter.setEnabled(true)
            activity.updateInteractiveViews()
            // Returning here still runs the finally block, so the progress indicator and the
            // running flag are reset.
            return
        }

        if (missing.isNotEmpty()) {
            Toast.makeText(
                activity,
                activity.getString(R.string.selected_apps_not_installed, missing.size),
                Toast.LENGTH_SHORT
            ).show()
        }

        // Both results hold package names: successfulOps becomes the saved active set, and
        // failedOps is matched against appList by packageName.
        val (successfulOps, failedOps) = withContext(Dispatchers.IO) {
            activity.runFirewallOperation(apps, packagesToDisable, enabled)
        }

        if (enabled) {
            // When the mode allows an empty selection, zero successes still count as enabled; for
            // example, a whitelist enable with no apps takes the else branch.
            if (successfulOps.isEmpty() && !activity.firewallMode.allowsEmptySelection()) {
                activity.setToggleChecked(false)
                Toast.makeText(activity, activity.getString(R.string.failed_to_enable_firewall), Toast.LENGTH_SHORT)
                    .show()
                activity.applyListInteractionState()
            } else {
                // The active set is replaced, not merged, with this run's successful packages.
                activity.isFirewallEnabled = true
                activity.activeFirewallPackages.clear()
                activity.activeFirewallPackages.addAll(successfulOps)
                activity.saveActivePackages(activity.activeFirewallPackages)
                activity.saveFirewallEnabled(true)
                activity.setToggleChecked(true)
                if (activity.sharedPreferences.getBoolean("floating_button_enabled", false)) {
                    FloatingButtonService.start(activity)
                }
            }
        } else {
            // Only packages that were disabled successfully leave the active set, so packages that
            // failed stay recorded as active.
            if (successfulOps.isNotEmpty()) {
                activity.activeFirewallPackages.removeAll(successfulOps)
                activity.saveActivePackages(activity.activeFirewallPackages)
            }
            // Failure is reported only when there were installed apps and none succeeded; with
            // zero apps the disable counts as done and the whole active set is cleared.
            if (successfulOps.isEmpty() && apps.isNotEmpty()) {
                Toast.makeText(activity, activity.getString(R.string.failed_to_disable_firewall), Toast.LENGTH_SHORT)
                    .show()
            } else {
                activity.isFirewallEnabled = false
                activity.profileEnableActive = false
                activity.saveFirewallEnabled(false)
                activity.setToggleChecked(false)
                activity.applyListInteractionState()
                if (apps.isEmpty()) {
                    activity.activeFirewallPackages.clear()
                    activity.saveActivePackages(activity.activeFirewallPackages)
                }
            }
        }

        // The recovery dialog is considered only on enable, and whether it appears decides if the
        // generic error dialog is skipped.
        val recoveryDialogShown = if (enabled)
            activity.maybeShowLadbDaemonRecoveryDialog(failedOps, activity.lastOperationErrorDetails)
        else
            false

        if (failedOps.isNotEmpty()) {
            val skipErrorDialog = activity.sharedPreferences.getBoolean("skip_error_dialog", false)
            val keepErrorAppsSelected = activity.sharedPreferences.getBoolean("keep_error_apps_selected", false)

            // Selection is left unchanged only when both preferences are true; for example, skip
            // true and keep false still adjusts the failed apps.
            if (!skipErrorDialog || !keepErrorAppsSelected) {
                failedOps.forEach { pkg ->
                    val index = activity.appList.indexOfFirst { it.packageName == pkg }
                    if (index != -1) {
                        // In whitelist mode a failed package's selection is inverted, not cleared.
                        if (activity.firewallMode == FirewallMode.WHITELIST) {
                            activity.appList[index] =
                                activity.appList[index].copy(isSelected = !activity.appList[index].isSelected)
                        } else {
                            activity.appList[index] = activity.appList[index].copy(isSelected = false)
                        }
                    }
                }
                activity.updateSelectedCount()
                activity.saveSelectedApps()
                activity.sortAndFilterApps(false)
            }

            if (!recoveryDialogShown) {
                activity.showOperationErrorsDialog(failedOps, activity.lastOperationErrorDetails)
            }
        }
    } finally {
        activity.firewallProgressFader.setActive(false)
        activity.isFirewallProcessRunning = false
        activity.applyListInteractionState()
    }
}
