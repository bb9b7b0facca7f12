package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class WorkerRunCoroutine(
    private val wrapper: ix0,
    private val variant: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        when (variant) {
            0 -> return wrapper.b()
            else -> {
                // Maps the run outcome to a result, then stores it in a transaction.
                val result: dx0 = try {
                    // The cast is inside the try, so a value that is not dx0 ends in the Throwable
                    // branch as ax0.
                    withContext(wrapper.l) { WorkerRunCoroutine(wrapper, 0)(this) } as dx0
                } catch (e: vw0) {
                    cx0(e.g)
                } catch (e: CancellationException) {
                    ax0()
                } catch (e: Throwable) {
                    y20.c().b(jx0.a, "Unexpected error in WorkerWrapper", e)
                    ax0()
                }
                return wrapper.g.n(ex0(result, wrapper))
            }
        }
    }
}
