/*
 * Wraps a CoroutineWorker as a suspend block. caseIndex 0 throws IllegalStateException, and any
 * other index returns doWork's result; the scope argument is unused.
 */
package unnamed

import androidx.work.CoroutineWorker

import kotlinx.coroutines.CoroutineScope

@Suppress("ClassNaming", "FunctionNaming", "ParameterName")
class WorkerCoroutine(
    private val worker: CoroutineWorker,
    private val caseIndex: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (caseIndex) {
            0 -> {
                throw IllegalStateException("Not implemented")
            }
            else -> {
                worker.doWork()
            }
        }
    }
}
