/*
 * Applies the firewall state to packages: the firewall mode sets an enabled flag, one command
 * batch runs through the activity, and each result sorts its package into applied or failed. Both
 * lists then go to ApplyPackagesCoroutine on the main thread.
 */
package unnamed

import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun applyRules(
    activity: MainActivity, firewallOn: Boolean, packages: List<String>,
    showSuccessToast: Boolean, userId: Int
) {
    activity.lastOperationErrorDetails.clear()
    // Only blacklist mode inverts the requested state.
    val packageEnabled = when (activity.firewallMode) {
        FirewallMode.WHITELIST     -> firewallOn
        // DEFAULT mode inverts the request: firewallOn true gives packageEnabled false, so
        // buildCommands receives true.
        FirewallMode.DEFAULT       -> !firewallOn
        else                       -> firewallOn
    }

    val firewallCommands = FirewallCommands.buildCommands(packages, !packageEnabled)
    val results = activity.runCommandsDetailed(firewallCommands)
    val applied = mutableListOf<String>()
    val failed = mutableListOf<String>()

    // Results are matched to packages by position, so results needs an entry for each package, in
    // the same order.
    packages.forEachIndexed { index, pkg ->
        val result = results[index]
        if (result.isIgnorable()) {
            applied += pkg
        } else {
            failed += pkg
            // Keeps stderr, or stdout when stderr is empty, as that package's error detail.
            activity.lastOperationErrorDetails[pkg] = result.stderr.ifEmpty { result.stdout }
        }
    }

    withContext(Dispatchers.Main) {
        ApplyPackagesCoroutine(
            ArrayList(applied),
            packageEnabled,
            activity,
            ArrayList(failed),
            showSuccessToast,
            firewallOn,
            R.string.failed_to_apply_apps, null
        ).invoke(this, null)
    }
}
