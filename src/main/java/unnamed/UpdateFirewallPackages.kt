/*
 * Provides suspend helpers for a firewall app: finishing a boot broadcast, running a
 * table-observing task in a coroutine scope, forwarding firewall and icon work to MainActivity,
 * building and applying firewall rules per package, and moving a worker to the foreground. In
 * updatePackages, each (package, userId) pair becomes one outcome, and the firewall rules in those
 * outcomes are deduplicated and applied through the configured working mode. Each result is then
 * matched back to its entries by uid and chain. The methods share no fields and only read the
 * "ShizuWallPrefs" preferences.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.widget.ImageView
import androidx.concurrent.futures.await
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.WorkForegroundUpdater
import com.norlavik.shizuwall.receivers.BootReceiver
import com.norlavik.shizuwall.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import java.util.ArrayList

/**
 * Size of each user's uid block; uid % PER_USER_RANGE gives the appId, so uid 1010123 has appId
 * 10123.
 */
private const val PER_USER_RANGE = 100000
/**
 * AppIds below this count as system apps, such as appId 1000.
 */
private const val FIRST_APPLICATION_UID = 10000

public class UpdateFirewallPackages {
    public suspend fun bootEvent(
        receiver: BootReceiver,
        context: Context,
        action: String,
        result: BroadcastReceiver.PendingResult,
    ) {
        // The finally block releases the broadcast's pending result even when handleBootEvent
        // throws.
        try {
            receiver.handleBootEvent(context, action)
        } finally {
            result.finish()
        }
    }

    public suspend fun <V> runTask(
        collector: FlowCollector<V>,
        db: WorkDatabase_Impl,
        tableNames: Array<String>,
        transaction: TransactionCallable<V>,
    ) {
        // Unchecked casts drop the type parameter so SuspendTask receives an Any? collector.
        coroutineScope(SuspendTask(db, collector as FlowCollector<Any?>, tableNames, transaction as QueryBlock))
    }

    public suspend fun enableFirewall(
        mainActivity: MainActivity,
        packageNames: List<String>,
        failedPackagesOut: MutableList<String>,
        failedLabelsOut: ArrayList<String>,
    ): List<*> {
        // Only the first component of the returned value is passed back; the two mutable lists go
        // to the callee as given.
        return mainActivity.enableFirewall(
                packageNames,
                failedPackagesOut,
                failedLabelsOut,
            )
            .first
    }

    public suspend fun loadIcon(
        imageView: ImageView,
        mainActivity: MainActivity,
        app: AppInfo,
    ) {
        // The icon loads on the IO dispatcher, and setImageDrawable runs after withContext resumes
        // on the caller's dispatcher.
        val icon = withContext(Dispatchers.IO) { mainActivity.loadIcon(app) }
        imageView.setImageDrawable(icon)
    }

    public suspend fun updatePackages(
        context: Context,
        packages: List<Pair<String, Int>>,
    ): List<*> {
        // Empty input returns at once without reading preferences or applying any rule.
        if (packages.isEmpty()) {
            return listOf<Any>()
        }
        val mobileOnly = FirewallController.mobileOnlyPackages(context)
        // When true, every user 0 entry gets both chains 9 and 12, whatever its name.
        val invertFirewall =
            FirewallController.supportsMobileOnlyRules(context) &&
                context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE).contains("mobile_only_apps")
        // When this is true the name keeps any prefix; otherwise a numeric prefix is stripped
        // below.
        val useShortNames = PackageUtils.isMultiUserMode(context)
        val entries =
            packages.map { (packageNameOrId, userId) ->
                // Firewall chains the rule is applied to
                val chains =
                    if (userId == 0 && invertFirewall) listOf(9, 12)
                    else {
                        val name =
                            if (useShortNames) {
                                packageNameOrId
                            } else {
                                // Drop a numeric prefix such as "10:" before the lookup
                                val colonIndex = packageNameOrId.indexOf(':')
                                // colonIndex > 0 requires a non-empty prefix, so "10:com.app"
                                // becomes "com.app", while "com.app:x" stays whole because
                                // "com.app" is not an integer.
                                if (
                                    colonIndex > 0 &&
                                        packageNameOrId.substring(0, colonIndex).toIntOrNull() != null
                                ) {
                                    packageNameOrId.substring(startIndex = colonIndex + 1)
                                } else {
                                    packageNameOrId
                                }
                            }
                        // A name in the mobile-only set gets chain 12 only; any other name gets
                        // chain 9.
                        if (name in mobileOnly) listOf(12) else listOf(9)
                    }
                // The lookup gets the name with any numeric prefix still attached, while the
                // mobile-only check uses the stripped name.
                val uid = FirewallController.uidOf(context, packageNameOrId)

                when {
                    // An unknown package yields the not-found result and contributes no rules.
                    uid == null ->
                        RuleOutcome.SuccessResult(FirewallController.packageNotFoundResult)
                    else -> {
                        val appId = uid % PER_USER_RANGE
                        // uid -1 is listed on its own because -1 % 100000 is -1, below the
                        // threshold. For uid 1010123, appId 10123 ≥ 10000, so one rule is built
                        // per chain.
                        if (uid == -1 || appId >= FIRST_APPLICATION_UID) {
                            RuleOutcome.RuleListResult(
                                ruleList =
                                    chains.map { chain ->
                                        FirewallRule(
                                            uid = uid,
                                            userId = userId,
                                            chain = chain,
                                        )
                                    }
                            )
                        } else if (userId == 0) {
                            // A system app for user 0 gets the shared systemAppResult, while other
                            // users get an error wrapped in SuccessResult.
                            RuleOutcome.SuccessResult(FirewallController.systemAppResult)
                        } else
                            RuleOutcome.SuccessResult(
                                outcome =
                                    RuleOutcome.ErrorResult(
                                        errorMsg =
                                            "Can't set firewall rule for system app $packageNameOrId with appId $appId",
                                        isFavorite = false,
                                    )
                            )
                    }
                }
            }
        // Rules for the same uid and chain collapse into one
        val rules =
            entries
                .filterIsInstance<RuleOutcome.RuleListResult>()
                .flatMap { it.ruleList }
                .associateBy { Pair(it.uid, it.chain) }
                .values
                .toList()
        // With no rules, no apply call is made, and each entry converts against an empty result
        // map.
        if (rules.isEmpty()) {
            return entries.map { FirewallController.toResult(it, emptyMap()) }
        }
        // A missing preference is passed to fromString as null.
        val workingMode =
            context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE).getString("working_mode", null)
        val ruleResults =
            when (WorkingMode.fromString(workingMode)) {
                WorkingMode.SHIZUKU -> FirewallController.applyRulesDirectly(rules)
                WorkingMode.ROOT -> FirewallController.applyRulesAsRoot(context, rules)
                WorkingMode.LADB -> FirewallController.applyRulesThroughDaemon(context, rules)
                // Shizuku and VPN both apply the rules directly.
                WorkingMode.VPN -> FirewallController.applyRulesDirectly(rules)
            }
        // Results come back in the same order as the rules
        val resultsByRule =
            rules
                .mapIndexed { index, rule ->
                    Pair(rule.uid, rule.chain) to
                        ruleResults.getOrElse(index) {
                            // If the helper returns fewer results than rules, each missing one
                            // becomes this error.
                            RuleOutcome.ErrorResult(
                                errorMsg = "helper returned no result",
                                isFavorite = false,
                            )
                        }
                }
                .toMap()
        // Entries without rules convert as well, and entries that shared a uid and chain get the
        // same result.
        return entries.map { FirewallController.toResult(it, resultsByRule) }
    }

    public suspend fun startWorker(
        worker: ListenableWorker,
        workSpec: WorkSpec,
        foregroundUpdater: WorkForegroundUpdater,
        context: Context,
    ): Void? {
        // A null ForegroundInfo throws IllegalStateException naming the worker class.
        val foregroundInfo: ForegroundInfo =
            worker.foregroundInfoAsync.awaitWithin(worker)
                ?: throw IllegalStateException(
                    "Worker was marked important (${workSpec.workerClassName}) but did not provide ForegroundInfo"
                )
        // Suspends until the foreground update future completes and returns its value.
        return foregroundUpdater.setForegroundAsync(context, worker.id, foregroundInfo).await()
    }
}
