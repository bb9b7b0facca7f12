/*
 * Hands the connected Shizuku user service, wrapped by asInterface, to the coroutine waiting in
 * UserServiceBinder.pendingContinuation. On disconnect it clears the cached
 * ShizukuUserServiceManager.userService.
 */
package com.norlavik.shizuwall.shizuku

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import kotlin.coroutines.resume
import kotlinx.coroutines.coroutineScope
import unnamed.ShizukuBindCoroutine
import unnamed.ShizukuUserServiceManager
import unnamed.UserServiceBinder

/** The connection to the app's Shizuku user service; binding suspends until it connects. */
class ServiceConnectionImpl : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        val continuation = UserServiceBinder.pendingContinuation ?: return
        // Cleared before resuming, so a later connection finds no waiter and cannot resume the
        // same continuation twice.
        UserServiceBinder.pendingContinuation = null
        // A cancelled waiter is not resumed.
        if (continuation.isActive) continuation.resume(IShizuWallUserService.Stub.asInterface(binder))
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        ShizukuUserServiceManager.userService = null
    }

    suspend fun bindToShizuku(): IShizuWallUserService? =
        coroutineScope { ShizukuBindCoroutine(this@ServiceConnectionImpl)(this) } as IShizuWallUserService?
}
