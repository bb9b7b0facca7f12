package com.norlavik.shizuwall.shizuku

import android.content.Context
import android.os.RemoteException
import kotlin.concurrent.thread
import unnamed.ForegroundWatch
import unnamed.ShellResult
import unnamed.runProcess

/** The app's Shizuku user service: Shizuku starts it with shell rights, and it runs the commands. */
class ShizuWallUserService() : IShizuWallUserService.Stub() {
    /** Shizuku passes a context when the service has a constructor that takes one. */
    constructor(context: Context) : this()

    @Volatile
    private var foregroundWatch: Thread? = null

    override fun execute(command: String): ShellResult = runProcess(listOf("sh", "-c", command))

    override fun setFirewallChainEnabled(enabled: Boolean): String {
        val result = execute("cmd connectivity set-chain3-enabled $enabled")
        return if (result.isIgnorable()) "OK" else result.stderr.ifBlank { "exit=${result.exitCode}" }
    }

    /** Asks the device for the app in front twice a second and tells [callback] each change. */
    override fun startForegroundWatch(callback: IForegroundWatchCallback) {
        stopForegroundWatch()
        foregroundWatch = thread(isDaemon = true) {
            var last: String? = null
            try {
                while (true) {
                    val packageName = ForegroundWatch.parseForeground(execute(ForegroundWatch.QUERY).stdout)
                    if (packageName != null && packageName != last) {
                        callback.onForegroundChanged(packageName)
                        last = packageName
                    }
                    Thread.sleep(500)
                }
            } catch (_: InterruptedException) {
            } catch (_: RemoteException) {
                // the app's end of the watch is gone
            }
        }
    }

    override fun stopForegroundWatch() {
        foregroundWatch?.interrupt()
        foregroundWatch = null
    }
}
