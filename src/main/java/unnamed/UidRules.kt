package unnamed

import android.content.Context
import android.os.Build
import java.util.concurrent.ConcurrentHashMap

/*
 * The per-uid rules of UpdateFirewallPackages.updatePackages: FirewallRule(uid, user, chain), chain
 * 9 blocking every network and chain 12 mobile data only, applied through the working mode. Each
 * entry resolves to a rule list or to an outcome at once; the outcome of a rule is its command's
 * ShellResult or a RuleOutcome.ErrorResult.
 */

/** What an entry of updatePackages resolved to. */
sealed class RuleOutcome {
    data class SuccessResult(val outcome: Any?) : RuleOutcome()
    data class RuleListResult(val ruleList: List<FirewallRule>) : RuleOutcome()
    data class ErrorResult(val errorMsg: String, val isFavorite: Boolean) : RuleOutcome()
}

/** The package of each uid that uidOf resolved, for the rules' commands. */
private val packagesByUid = ConcurrentHashMap<Int, String>()

/** Apps limited to mobile data (the VPN's set mobile_only_apps) get chain 12. */
fun FirewallController.mobileOnlyPackages(context: Context): Set<String> = FileLocations.getBlockedMobile(context)

/** The mobile-data chain (METERED_DENY_ADMIN) is there from Android 13. */
fun FirewallController.supportsMobileOnlyRules(context: Context): Boolean = Build.VERSION.SDK_INT >= 33

/** The uid of a row key ("pkg" or "userId:pkg"), or null when the package is not installed for that user. */
fun FirewallController.uidOf(context: Context, key: String): Int? {
    val userId = key.substringBefore(':', "0").toIntOrNull() ?: 0
    val packageName = key.substringAfter(':')
    val appId = try {
        context.packageManager.getPackageUid(packageName, 0) % 100000
    } catch (e: Exception) {
        return null
    }
    return (userId * 100000 + appId).also { packagesByUid[it] = packageName }
}

val FirewallController.packageNotFoundResult: RuleOutcome get() = RuleOutcome.ErrorResult("Package not found", false)

/** System apps of the main user keep their network: nothing to apply. */
val FirewallController.systemAppResult: Any get() = ShellResult("", 0, "")

/** An entry's outcome: its own, or for a rule list the first failed rule's, else the last rule's. */
fun FirewallController.toResult(entry: RuleOutcome, results: Map<Pair<Int, Int>, Any>): Any? = when (entry) {
    is RuleOutcome.SuccessResult -> entry.outcome
    is RuleOutcome.ErrorResult -> entry
    is RuleOutcome.RuleListResult -> entry.ruleList.map { results[Pair(it.uid, it.chain)] }
        .let { outcomes -> outcomes.firstOrNull { it !is ShellResult || !it.isIgnorable() } ?: outcomes.lastOrNull() }
}

/** Shizuku (and the VPN mode, whose own sets cover the rest): the rules run in the Shizuku user service. */
suspend fun FirewallController.applyRulesDirectly(rules: List<FirewallRule>): List<Any> {
    val service = ShizukuUserServiceManager.getOrBindService()
        ?: return rules.map { RuleOutcome.ErrorResult("Shizuku user service is not available", false) }
    return rules.map { runCatching { service.execute(uidRuleCommand(it)) as Any }.getOrElse { e -> RuleOutcome.ErrorResult(e.toString(), false) } }
}

/** Root: the rules run through `su`. */
suspend fun FirewallController.applyRulesAsRoot(context: Context, rules: List<FirewallRule>): List<Any> =
    rules.map { RootShellExecutor().execute(uidRuleCommand(it)) }

/** Wireless ADB: the rules run through the helper daemon. */
suspend fun FirewallController.applyRulesThroughDaemon(context: Context, rules: List<FirewallRule>): List<Any> =
    rules.map { DirectShellExecutor(context).execute(uidRuleCommand(it)) }

/** Chain 12 restricts the uid on metered (mobile) networks; chain 9 blocks its package everywhere. */
private fun uidRuleCommand(rule: FirewallRule): String =
    if (rule.chain == 12) "cmd netpolicy add restrict-background-blacklist ${rule.uid}"
    else FirewallCommands.blockCommand(packagesByUid[rule.uid] ?: rule.uid.toString())
