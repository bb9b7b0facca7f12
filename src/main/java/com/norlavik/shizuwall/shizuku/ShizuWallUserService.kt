package com.norlavik.shizuwall.shizuku

import android.content.Context
import unnamed.ShellResult
import unnamed.runProcess

/** The app's Shizuku user service: Shizuku starts it with shell rights, and it runs the commands. */
class ShizuWallUserService() : IShizuWallUserService.Stub() {
    /** Shizuku passes a context when the service has a constructor that takes one. */
    constructor(context: Context) : this()

    override fun execute(command: String): ShellResult = runProcess(listOf("sh", "-c", command))

    override fun setFirewallChainEnabled(enabled: Boolean): String {
        val result = execute("cmd connectivity set-chain3-enabled $enabled")
        return if (result.isIgnorable()) "OK" else result.stderr.ifBlank { "exit=${result.exitCode}" }
    }
}
