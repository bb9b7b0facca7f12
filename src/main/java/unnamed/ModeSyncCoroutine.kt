package unnamed

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Общий метод: попытаться включить chain3, затем подсинхронизировать legend/blacklist через helper.
 *
 * @param prefs SharedPreferences приложения.
 * @param context контекст.
 * @param screenLockResult (legendUids, blacklistUids) — актуальный снимок.
 * @return true, если chain3 включён и фаервол остаётся активным.
 */
suspend fun modeSyncCoroutine(
    prefs: SharedPreferences,
    context: Context,
    screenLockResult: ScreenLockResult,
): Boolean {
    val firewallMode = FirewallHelper.getFirewallMode(prefs)
    val workingModeName = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        .getString("working_mode", "SHIZUKU")
    val workingMode = WorkingMode.fromName(workingModeName)

    // Выбор исполнителя по порядковому номеру режима
    val executor = when (workingMode.ordinal) {
        1 -> CompositeShellExecutor(context, ShizukuShellExecutor(context))
        2 -> CompositeShellExecutor(context, DirectShellExecutor())
        3 -> ChainCommandExecutor(context)
        else -> CompositeShellExecutor(context, RootShellExecutor())
    }

    var prevBlacklist = ArrayList<String>()
    var unavailable = ArrayList<String>()

    // Holding helper keeps the chain3 switch and both batches from interleaving with other holders
    // of the same lock.
    FirewallHelper.helper.withLock {
        var result = executor.check("cmd connectivity set-chain3-enabled true")

        if (result.isIgnorable()) {
            val targets = FirewallHelper.getTargetUids(context, prefs, screenLockResult.legendUids)

            // distinct avoids sending duplicate commands, and exempt uids are never touched.
            val reenable = targets.distinct().filterNot { FirewallHelper.isExempt(context, it) }
            val blacklist = screenLockResult.blacklistUids
                .filterNot { FirewallHelper.isExempt(context, it) }
            // Offenders are uids saved as blocked that are no longer targets.
            val offenders = (FirewallHelper.getBlockedUids(prefs) - reenable.toSet()).toList()

            var batched = CommandBuilder.buildCommands(offenders + blacklist, true)
            var commands = executor.checkAll(batched)
            // Offenders come first in the combined list, so the first offenders.size results line
            // up with them. Blacklist results are not checked.
            for ((index, value) in offenders.withIndex()) {
                if (!commands[index].isIgnorable()) {
                    unavailable.add(value)
                }
            }

            batched = CommandBuilder.buildCommands(reenable, false)
            commands = executor.checkAll(batched)
            FirewallHelper.recordResults(context, reenable, commands)
            reenable.withIndex().forEach { (i, uid) ->
                if (commands[i].isIgnorable()) prevBlacklist.add(uid)
            }
        }

        // If chain3 could not be enabled, or nothing applied while the mode is off, the firewall
        // is disabled.
        if (result.isIgnorable() && (prevBlacklist.isNotEmpty() || firewallMode.isEnabled())) {
            FirewallHelper.setFirewallEnabled(context, prefs, true)
            // The saved set is the uids whose second batch succeeded plus offenders whose first
            // batch failed.
            FirewallHelper.saveBlockedUids(prefs, (prevBlacklist + unavailable).toSet())
            if (prefs.getBoolean("floating_button_enabled", false)) {
                withContext(Dispatchers.Main) { UserService.updateCover() }
            }
            return true
        } else {
            withContext(Dispatchers.Main) { UserService.disableFirewall(null) }
            return false
        }
    }
}
