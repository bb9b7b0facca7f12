package unnamed

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Shared method: tries to turn chain3 on, then syncs the packages to block and to allow under syncLock.
 *
 * @param prefs the app's SharedPreferences.
 * @param context the context.
 * @param screenLockResult (blockPackages, allowPackages), the current snapshot.
 * @return true if chain3 is on and the firewall stays active.
 */
suspend fun modeSyncCoroutine(
    prefs: SharedPreferences,
    context: Context,
    screenLockResult: ScreenLockResult,
): Boolean {
    val firewallMode = FirewallController.firewallMode(prefs)
    val workingModeName = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        .getString("working_mode", "SHIZUKU")
    val workingMode = WorkingMode.fromString(workingModeName)

    // The executor is picked by the working mode
    val executor = when (workingMode) {
        WorkingMode.SHIZUKU -> CompositeShellExecutor(context, ShizukuShellExecutor(context))
        WorkingMode.LADB -> CompositeShellExecutor(context, DirectShellExecutor(context))
        WorkingMode.VPN -> ChainCommandExecutor(context)
        WorkingMode.ROOT -> CompositeShellExecutor(context, RootShellExecutor())
    }

    var blocked = ArrayList<String>()
    var stillBlocked = ArrayList<String>()

    // Holding syncLock keeps the chain3 switch and both batches from interleaving with other holders
    // of the same lock.
    FirewallController.syncLock.withLock {
        var result = executor.check("cmd connectivity set-chain3-enabled true")

        if (result.isIgnorable()) {
            val targets = FirewallController.buildRules(context, prefs, screenLockResult.blockPackages)

            // distinct avoids sending duplicate commands, and exempt uids are never touched.
            val toBlock = targets.distinct().filterNot { FirewallController.isSelfOrSystemPackage(context, it) }
            val blacklist = screenLockResult.allowPackages
                .filterNot { FirewallController.isSelfOrSystemPackage(context, it) }
            // Offenders are uids saved as blocked that are no longer targets.
            val offenders = (FirewallController.activePackages(prefs) - toBlock.toSet()).toList()

            var commands = FirewallCommands.buildCommands(offenders + blacklist, true)
            var results = executor.checkAll(commands)
            // Offenders come first in the combined list, so the first offenders.size results line
            // up with them. Blacklist results are not checked.
            for ((index, value) in offenders.withIndex()) {
                if (!results[index].isIgnorable()) {
                    stillBlocked.add(value)
                }
            }

            commands = FirewallCommands.buildCommands(toBlock, false)
            results = executor.checkAll(commands)
            FirewallController.saveResults(context, toBlock, results)
            toBlock.withIndex().forEach { (i, uid) ->
                if (results[i].isIgnorable()) blocked.add(uid)
            }
        }

        // If chain3 could not be enabled, or nothing applied while the mode is off, the firewall
        // is disabled.
        if (result.isIgnorable() && (blocked.isNotEmpty() || firewallMode.followsDeviceState())) {
            FirewallController.setFirewallEnabled(context, prefs, true)
            // The saved set is the uids whose second batch succeeded plus offenders whose first
            // batch failed.
            FirewallController.saveActivePackages(prefs, (blocked + stillBlocked).toSet())
            if (prefs.getBoolean("floating_button_enabled", false)) {
                withContext(Dispatchers.Main) { BackgroundSync.updateFloatingButton() }
            }
            return true
        } else {
            withContext(Dispatchers.Main) { BackgroundSync.disableFirewall(null) }
            return false
        }
    }
}
