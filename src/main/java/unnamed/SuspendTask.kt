/*
 * A single suspend function object runs one of five coroutine jobs, picked by an integer kind: it
 * relays an observed database query into a flow, runs a foreground-detection reconcile loop, pairs
 * LADB from a broadcast, activates a profile from a broadcast, or runs a command through a root
 * UID helper. Each secondary constructor packs its arguments into the generic slots scope,
 * context, payload, extra and result. invoke casts them back by the same layout, so a constructor
 * and its when branch must change together. Both broadcast jobs finish their PendingResult in a
 * finally block, and the root job runs under RootHelper.lock.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.work.impl.WorkDatabase_Impl

import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.receivers.FirewallControlReceiver
import com.norlavik.shizuwall.receivers.LadbPairingCodeReceiver
import com.norlavik.shizuwall.services.ForegroundDetectionService
import com.norlavik.shizuwall.widgets.FirewallWidgetProvider

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

// Coroutine body shared by several callers; [kind] selects which one runs.
class SuspendTask private constructor(
    private val kind: Int,
    private val scope: Any? = null,
    private val context: Any? = null,
    private val payload: Any? = null,
    private val extra: Any? = null,
    private val result: Any? = null
) : suspend (CoroutineScope) -> Any? {

    // Profile activation from a broadcast.
    constructor(
        idExtra: String?,
        context: Context,
        nameExtra: String?,
        intent: Intent,
        pending: BroadcastReceiver.PendingResult
    ) : this(3, idExtra, context, nameExtra, intent, pending)

    // Observed database query feeding a flow collector.
    constructor(
        db: WorkDatabase_Impl,
        collector: FlowCollector<Any?>,
        tableNames: Array<String>,
        block: QueryBlock
    ) : this(0, null, db, collector, tableNames, block)

    // Foreground detection reconcile loop.
    constructor(service: ForegroundDetectionService) : this(1, result = service)

    // LADB pairing from a broadcast.
    constructor(
        context: Context,
        detail: String,
        pending: BroadcastReceiver.PendingResult
    ) : this(2, payload = context, extra = detail, result = pending)

    // Command run through the root UID helper.
    constructor(packageCmd: String, cmdLine: String) : this(4, extra = packageCmd, result = cmdLine)

    /**
     * Sets up a trigger channel and a table observer, and picks a dispatcher cached on the
     * database. It then launches InvalidationFlowCoroutine on that dispatcher and forwards
     * whatever it sends through done to the collector.
     */
    private suspend fun runDatabaseQuery(
        scope: CoroutineScope,
        db: WorkDatabase_Impl,
        collector: FlowCollector<Any?>,
        keys: Array<String>,
        block: QueryBlock
    ) {
        // Because the channel is conflated, several signals sent before the next read collapse
        // into one pending signal, so there is at most one queued rerun.
        val gate = Channel<Unit>(Channel.CONFLATED)
        val observer = TableObserver(keys, gate)
        // Initial signal so the first query runs right away.
        gate.trySend(Unit)
        // If the calling context already carries a DispatcherElement, the query is not started;
        // the call goes to Failures.throwUnsupported instead.
        if (scope.coroutineContext[DispatcherElement.Key] != null) {
            Failures.throwUnsupported()
            return
        }
        // The dispatcher is stored in the database's backingFieldMap under "QueryDispatcher".
        // Later queries on the same database reuse it instead of wrapping the executor again.
        val fields = db.backingFieldMap
        val dispatcher = (fields["QueryDispatcher"] ?: run {
            val pool = db.internalQueryExecutor
            pool.asCoroutineDispatcher().also {
                fields["QueryDispatcher"] = it
            }
        }) as CoroutineDispatcher
        // This is a rendezvous channel with no buffer, so each send waits until the collector
        // takes the value.
        val done = Channel<Any?>()
        scope.launch(dispatcher) {
            InvalidationFlowCoroutine(db, observer, gate, block, done).run()
        }
        // Suspends, relaying values, until done is closed.
        collector.emitAll(done)
    }

    /**
     * Loops while the scope is active and stops detection once the firewall is off or its mode is
     * not dynamic. Each pass refreshes the watch if needed, makes sure chain3 is enabled and
     * pushes the current foreground package to the watcher coroutine.
     */
    private suspend fun reconcileForeground(scope: CoroutineScope, service: ForegroundDetectionService) {
        // A conflated channel keeps only the latest package name, so the watcher sees the most
        // recent one rather than a backlog.
        val pendingLookup = Channel<String>(Channel.CONFLATED)
        val watcher = scope.launch {
            ForegroundWatch.consume(pendingLookup, service)
        }
        try {
            while (scope.isActive) {
                if (!service.cachedFirewallEnabled || !service.cachedFirewallMode.isDynamic()) {
                    service.stopDetection()
                    break
                }
                try {
                    val prefs = service.sharedPreferences
                    val mode = WorkingMode.fromString(prefs.getString("working_mode", null))
                    // The watch is re-registered when nothing is being watched or the watched
                    // state differs from the working_mode now in preferences.
                    if (!RunningWatch.watchingFlag || RunningWatch.watchState != mode) {
                        val ctx = service.applicationContext
                        withContext(Dispatchers.IO) {
                            ForegroundWatch.refreshWatch(ctx) { name: String -> pendingLookup.trySend(name) }
                        }
                    }
                    val shell = service.shellExecutor
                    // The output is trimmed before it is compared. For example, "true\n" becomes
                    // "true" and nothing is set; any other reply, including an error text, leads
                    // to the enable command.
                    val check = shell.run("cmd connectivity get-chain3-enabled").stdout.trim().toString()
                    if (!check.equals("true")) {
                        shell.run("cmd connectivity set-chain3-enabled true")
                    }
                    val ctx = service.applicationContext
                    val snapshot = withContext(Dispatchers.IO) {
                        ForegroundWatch.readForegroundPackage(ctx)
                    }
                    if (snapshot != null) {
                        pendingLookup.trySend(snapshot)
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the loop ends when the scope is cancelled; other
                    // errors are only logged and the loop goes on to the wait.
                    throw e
                } catch (e: Exception) {
                    Log.w("ForegroundDetection", "Reconcile iteration failed", e)
                }
                // Waits up to a minute before the next pass.
                withTimeoutOrNull(60_000L) {
                    // A change and a timeout both end the wait the same way, and the loop then
                    // checks its conditions again.
                    ForegroundWatch.awaitChange(service)
                }
            }
        } finally {
            // Runs on break, cancellation or failure, so the watcher, its channel and the shared
            // RunningWatch state are always torn down together.
            watcher.cancel()
            pendingLookup.cancel()
            RunningWatch.reset()
        }
    }

    /**
     * Takes the port and code from the broadcast detail, saves the port if one is given, pairs on
     * an IO thread and posts a notification describing the outcome.
     */
    private suspend fun pairLadb(
        pending: BroadcastReceiver.PendingResult,
        ctx: Context,
        detail: String
    ) {
        try {
            val manager = LadbManager.getInstance(ctx)
            val parsed = LadbPairingCodeReceiver.parseDetails(detail)
            val port = parsed.first
            // The parsed code wins; otherwise the raw detail is used as the code.
            val code = parsed.second?.takeIf { !it.isBlank() } ?: detail.takeIf { !it.isBlank() }
            // code is null only when both the parsed code and the raw detail are blank. In that
            // case there is nothing to pair with, and a missing-code notice is posted.
            if (code == null || code.isBlank()) {
                LadbPairingCodeReceiver.postResultNotification(
                    ctx,
                    ctx.getString(R.string.ladb_pairing_notification_title),
                    ctx.getString(R.string.ladb_pairing_result_missing_code)
                )
                return
            }
            // The port is saved only when the detail had one. The later pairingPort check can
            // still pass on a port saved earlier.
            if (port != null) {
                withContext(Dispatchers.IO) {
                    LadbPairingReply.savePairingPort(manager, port)
                }
            }
            if (manager.pairingPort() <= 0) {
                LadbPairingCodeReceiver.postResultNotification(
                    ctx,
                    ctx.getString(R.string.ladb_pairing_result_failed_title),
                    ctx.getString(R.string.ladb_pairing_result_missing_port)
                )
                return
            }
            val ok = withContext(Dispatchers.IO) {
                LadbPairingReply.pairWithCode(manager, code)
            }
            if (ok) {
                LadbPairingCodeReceiver.postResultNotification(
                    ctx,
                    ctx.getString(R.string.ladb_pairing_result_success_title),
                    ctx.getString(R.string.ladb_pairing_result_success_text)
                )
                return
            }
            // On failure, the text after the first line beginning "exception=" becomes the
            // message. For example, "exception= timed out " gives "timed out", and a blank or
            // absent line falls back to the generic failure text.
            val text = manager.lastOutput().orEmpty()
            val errorLine = text.lineSequence()
                .firstOrNull { it.startsWith("exception=") }
            val detailText = errorLine?.substringAfter("exception=")?.trim()
                ?.takeIf { it.isNotBlank() }
                ?: ctx.getString(R.string.ladb_pairing_result_failed_text)
            LadbPairingCodeReceiver.postResultNotification(
                ctx,
                ctx.getString(R.string.ladb_pairing_result_failed_title),
                detailText
            )
        } finally {
            // The PendingResult is finished on every path: success, each early return and any
            // exception.
            pending.finish()
        }
    }

    /**
     * Looks up a profile, applies it, then either turns the firewall on or refreshes the widget,
     * and shows a notification.
     */
    private suspend fun activateProfile(
        pending: BroadcastReceiver.PendingResult,
        ctx: Context,
        idExtra: String?,
        nameExtra: String?,
        intent: Intent
    ) {
        try {
            val profile = when {
                // An id that is not blank is used first; the name is checked only when there is no
                // usable id, and it must match exactly.
                idExtra != null && !idExtra.isBlank() -> ProfileStore.findById(ctx, idExtra)
                nameExtra != null && !nameExtra.isBlank() ->
                    ProfileStore.list(ctx).firstOrNull { it.name == nameExtra }
                else -> null
            } ?: run {
                // When no profile is found, ProfileStore.fallback runs on the main thread and the
                // function returns; the finally block still finishes the broadcast.
                withContext(Dispatchers.Main) {
                    ProfileStore.fallback(ctx, nameExtra, idExtra)
                }
                return
            }
            val name = profile.name
            val prefs = ctx.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
            // The firewall state is read before the profile is applied, so it reflects the state
            // before the switch.
            val firewallWasOn = FirewallController.isFirewallEnabled(prefs)
            ProfileStore.apply(ctx, profile)
            val autoOn = prefs.getBoolean("auto_enable_on_profile_activate", false)
            val forceOn = intent.getBooleanExtra("force_enable", false)
            // Any one of the three flags sends an enable broadcast marked as an automation event;
            // otherwise only the widget is told to refresh.
            if (firewallWasOn || autoOn || forceOn) {
                val control = Intent(ctx, FirewallControlReceiver::class.java)
                control.action = "shizuwall.CONTROL"
                control.putExtra("state", true)
                control.putExtra("com.example.shizuwall.EXTRA_AUTOMATION_EVENT", true)
                control.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES or Intent.FLAG_RECEIVER_FOREGROUND)
                ctx.sendBroadcast(control)
            } else {
                val refresh = Intent(ctx, FirewallWidgetProvider::class.java)
                refresh.action = "com.example.shizuwall.ACTION_FIREWALL_STATE_CHANGED"
                ctx.sendBroadcast(refresh)
            }
            // The firewall-on message is used only when the firewall was off and auto or force
            // enabled it. For example, firewall on plus force gives the plain switched message.
            val message = if (!firewallWasOn && (autoOn || forceOn)) {
                ctx.getString(R.string.profile_switched_firewall_on, name)
            } else {
                ctx.getString(R.string.profile_switched, name)
            }
            withContext(Dispatchers.Main) {
                ProfileNotifier.notify(ctx, message)
            }
        } catch (e: Throwable) {
            // Any Throwable is logged here rather than passed on to the caller.
            Log.e("ProfileControl", "Failed to activate profile", e)
        } finally {
            pending.finish()
        }
    }

    /**
     * The whole method, including exec, runs while holding RootHelper.lock, so calls are
     * serialized and share one helper.
     */
    private suspend fun resolveRootUid(
        packageCmd: String,
        cmdLine: String
    ): String? {
        val lock = RootHelper.lock
        lock.lock()
        try {
            // The cached helper is reused only while its process is alive.
            var helper = RootHelper.current?.takeIf { (it.process as Process).isAlive }
            if (helper == null) {
                // Starting is tried up to twice before giving up.
                helper = RootHelperLauncher.start(packageCmd) ?: RootHelperLauncher.start(packageCmd)
                if (helper == null) {
                    Log.w("RootUidFirewall", "root uid helper did not report READY within 20000ms")
                }
                helper?.let { RootHelper.current = it }
            }
            if (helper == null) {
                return null
            }
            // A null reply is treated as a dead helper: it is closed and cleared, restarted with
            // up to two starts, and the command is retried once. If that retry also fails, null is
            // returned.
            var output = helper.exec(cmdLine)
            if (output == null) {
                // The helper stopped answering: restart it once and retry.
                helper.close()
                RootHelper.current = null
                helper = RootHelperLauncher.start(packageCmd) ?: RootHelperLauncher.start(packageCmd)
                if (helper == null) {
                    Log.w("RootUidFirewall", "root uid helper did not report READY within 20000ms")
                }
                if (helper != null) {
                    RootHelper.current = helper
                    output = helper.exec(cmdLine)
                }
            }
            return output
        } finally {
            lock.unlock()
        }
    }

    /**
     * Maps kind 0 to the query, 1 to reconcile, 2 to pairing and 3 to profile activation; any
     * other kind goes to the root helper. Kind 3 keeps its id extra in the scope slot. Only the
     * root path returns a value, the command output.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (kind) {
            0 -> runDatabaseQuery(
                scope,
                context as WorkDatabase_Impl,
                payload as FlowCollector<Any?>,
                extra as Array<String>,
                result as QueryBlock
            )
            1 -> reconcileForeground(scope, result as ForegroundDetectionService)
            2 -> pairLadb(
                result as BroadcastReceiver.PendingResult,
                payload as Context,
                extra as String
            )
            3 -> activateProfile(
                result as BroadcastReceiver.PendingResult,
                context as Context,
                this.scope as String?,
                payload as String?,
                extra as Intent
            )
            else -> resolveRootUid(extra as String, result as String)
        }
    }
}
