package unnamed

import androidx.work.Logger
import androidx.work.impl.WorkerStoppedException
import androidx.work.impl.WorkerWrapperAccess
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class WorkerRunCoroutine(
    private val wrapper: WorkerWrapperAccess,
    private val variant: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        when (variant) {
            0 -> return wrapper.runWorker()
            else -> {
                // Maps the run outcome to a result, then stores it in a transaction.
                val result: Any = try {
                    // The cast is inside the try, so a failing cast ends in the Throwable branch
                    // as Failed.
                    withContext(wrapper.workerJob) { WorkerRunCoroutine(wrapper, 0)(this) } as Any
                } catch (e: WorkerStoppedException) {
                    WorkerWrapperAccess.resetWorkerStatus(e.reason)
                } catch (e: CancellationException) {
                    WorkerWrapperAccess.failed()
                } catch (e: Throwable) {
                    Logger.get().error(Logger.tagWithPrefix("WorkerWrapper"), "Unexpected error in WorkerWrapper", e)
                    WorkerWrapperAccess.failed()
                }
                return wrapper.resolve(result)
            }
        }
    }
}
