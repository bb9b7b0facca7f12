/*
 * Keeps the arguments for binding the app's Shizuku user service, built once on first read, and a
 * slot for the continuation of a bind in progress.
 */
package unnamed

import android.content.ComponentName
import com.norlavik.shizuwall.BuildConfig
import com.norlavik.shizuwall.shizuku.ShizuWallUserService
import kotlinx.coroutines.CancellableContinuation
import rikka.shizuku.Shizuku

/** The bind in progress of the Shizuku user service. */
object UserServiceBinder {
    /**
     * Volatile, so a write from one thread is seen by reads on the others.
     */
    @Volatile
    var pendingContinuation: CancellableContinuation<Any?>? = null

    val userServiceArgs: Shizuku.UserServiceArgs by lazy {
        Shizuku.UserServiceArgs(ComponentName(BuildConfig.APPLICATION_ID, ShizuWallUserService::class.java.name))
            .processNameSuffix("user_service")
            .version(BuildConfig.VERSION_CODE)
    }
}
