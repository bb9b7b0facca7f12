package unnamed

import android.content.Context
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow

/**
 * Collects the flow at [index] into [channel]; the last one to finish closes [channel].
 */
suspend fun collectRule(
    flows: Array<Flow<Any?>>,
    index: Int,
    remainingFlows: AtomicInteger,
    channel: SendChannel<IndexedValue<Any?>>
) {
    try {
        flows[index].collect(ValueEmitter(channel, index))
    } finally {
        // Decrementing in finally counts a failing flow as finished too; only the call that
        // reaches zero closes the channel, so it closes once.
        if (remainingFlows.decrementAndGet() == 0) channel.close(null)
    }
}
suspend fun openAppSettings(
    context: Context,
    packageName: String,
    userId: Int
): ShellResult? {
    // Any exception, including during executor setup, makes this return null instead of throwing.
    return runCatching {
        // An unset working_mode preference reads as "SHIZUKU".
        val executor = when (
            WorkingMode.fromString(
                context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
                    .getString("working_mode", "SHIZUKU")
            )
        ) {
            WorkingMode.ROOT -> CompositeShellExecutor(context, RootShellExecutor())
            WorkingMode.SHIZUKU -> CompositeShellExecutor(context, ShizukuShellExecutor(context))
            WorkingMode.VPN -> ChainCommandExecutor(context)
            WorkingMode.LADB -> CompositeShellExecutor(context, DirectShellExecutor(context))
        }
        executor.check("am start --user $userId -a android.settings.APPLICATION_DETAILS_SETTINGS -d package:$packageName")
    }.getOrNull()
}
