/*
 * Decides whether to apply strict firewall rules from the firewall mode, the app's mode and the
 * lock state. It then runs one command per target package, drops ignorable results, and passes the
 * rest to a selection job on the main thread.
 */
package unnamed

import android.app.KeyguardManager
import android.content.Context
import com.norlavik.shizuwall.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.ruleApplyCoroutine(strictRequested: Boolean,
                                   requestedAppInfo: AppInfo,
                                   targetPackages: List<String>) {
    // Cleared first so that error details from an earlier run do not mix with this one's.
    lastOperationErrorDetails.clear()
    val mode = firewallMode
    val keyguard = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
    // A missing keyguard service counts as unlocked, so hybrid type 2 then stays non-strict.
    val isDeviceLocked = keyguard?.isDeviceLocked ?: false

    var effectiveStrict = strictRequested
    // Whitelist mode inverts the request, and modes other than whitelist and hybrid pass it through unchanged.
    when (mode) {
        FirewallMode.WHITELIST ->
            effectiveStrict = !strictRequested
        FirewallMode.HYBRID -> {
            effectiveStrict = strictRequested
            if (strictRequested) {
                // Type 1 never applies, type 2 follows the lock state, others always apply
                effectiveStrict = when (requestedAppInfo.mode) {
                    1 -> false
                    2 -> isDeviceLocked
                    else -> true
                }
            }
        }
        else -> {}
    }

    val allResults = targetPackages.associateWith { pkg ->
        val command = FirewallCommands.buildCommand(pkg, !effectiveStrict)
        runCommandDetailed(command)
    }
    // Insertion order keeps the kept results in the same order as the target packages.
    val lastResults = LinkedHashMap<String, ShellResult>()
    for (entry in allResults.entries) {
        if (!entry.value.isIgnorable) lastResults[entry.key] = entry.value
    }
    withContext(Dispatchers.Main) {
        ApplyFirewallSelectionJob(ArrayList(targetPackages), lastResults, effectiveStrict, this@ruleApplyCoroutine,
                                  strictRequested, requestedAppInfo, null).invoke(this, null)
    }
}
