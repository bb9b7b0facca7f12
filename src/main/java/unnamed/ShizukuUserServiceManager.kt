/*
 * Keeps one shared Shizuku user-service binder for the process. getOrBindService first returns a
 * live cached service without locking, then under the mutex checks again and, if needed, binds
 * with a ten-second timeout and caches the result. A binder counts as live only while pingBinder
 * succeeds; a bind that yields null or times out unbinds the connection and returns null.
 */
package unnamed

import android.content.ComponentName
import android.util.Log
import com.norlavik.shizuwall.BuildConfig
import com.norlavik.shizuwall.shizuku.IShizuWallUserService
import com.norlavik.shizuwall.shizuku.ServiceConnectionImpl
import com.norlavik.shizuwall.shizuku.ShizuWallUserService
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import rikka.shizuku.Shizuku

object ShizukuUserServiceManager {

    private const val TAG = "ShizukuUserService"
    private const val USER_SERVICE_BIND_TIMEOUT_MS = 10000L

    val mutex = Mutex()

    @Volatile
    var pendingBind: ServiceConnectionImpl? = null

    @Volatile
    var userService: IShizuWallUserService? = null

    private val userServiceArgs: Shizuku.UserServiceArgs by lazy {
        Shizuku.UserServiceArgs(ComponentName(BuildConfig.APPLICATION_ID, ShizuWallUserService::class.java.name))
    }

    fun getAliveService(): IShizuWallUserService? {
        val svc = userService ?: return null
        // An exception from pingBinder counts as not alive, same as false.
        val alive = runCatching { svc.asBinder().pingBinder() }.getOrDefault(false)
        return if (alive) svc else null
    }

    suspend fun bindUserService(): IShizuWallUserService? {
        val connection = ServiceConnectionImpl()
        val service = withTimeoutOrNull(USER_SERVICE_BIND_TIMEOUT_MS) {
            connection.bindToShizuku()
        }
        // Cleared on both success and timeout.
        pendingBind = null
        if (service == null) {
            runCatching { Shizuku.unbindUserService(userServiceArgs, connection, false) }
            Log.w(TAG, "user service did not bind within ${USER_SERVICE_BIND_TIMEOUT_MS}ms")
        }
        return service
    }

    suspend fun getOrBindService(): IShizuWallUserService? {
        getAliveService()?.let { return it }
        // Re-check under the lock so only one caller binds the service.
        return mutex.withLock {
            // Only a non-null bind result is cached, so a failed bind is retried on the next call.
            getAliveService() ?: bindUserService()?.also { userService = it }
        }
    }
}
