/*
 * Turns Shizuku's callback-based user-service bind into a suspend call. The continuation is stored
 * in UserServiceBinder.pendingContinuation for the connection to resume. That field holds one
 * continuation, so a second call replaces the first.
 */
package unnamed

import android.util.Log
import com.norlavik.shizuwall.shizuku.ServiceConnectionImpl
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import rikka.shizuku.Shizuku

class ShizukuBindCoroutine(
    private val connection: ServiceConnectionImpl,
) {
    // Suspends until the bound connection resumes the stored continuation; resumes with null if binding fails.
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        return suspendCancellableCoroutine<Any?> { continuation ->
            UserServiceBinder.pendingContinuation = continuation
            try {
                Shizuku.bindUserService(UserServiceBinder.userServiceArgs, connection)
            } catch (e: Throwable) {
                Log.w("ShizukuUserService", "bindUserService failed", e)
                // Skips a continuation already cancelled or resumed, since resuming twice throws
                // IllegalStateException.
                if (continuation.isActive) {
                    continuation.resume(null)
                }
            }
        }
    }
}
