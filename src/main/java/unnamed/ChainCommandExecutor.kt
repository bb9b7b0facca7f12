/*
 * Acts as a shell runner but turns firewall chain commands into edits of the VPN service's saved
 * package set. check handles enabling and disabling the chain itself. It routes single per-package
 * firewall commands through checkAll and passes every other command to DirectShellExecutor.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.VpnService

import com.norlavik.shizuwall.vpn.FirewallVpnService

class ChainCommandExecutor(val context: Context) : CommandRunner {
    val shellExecutor = DirectShellExecutor(context)

    override suspend fun check(s: String): ShellResult {
        val trimmed = s.trim()
        return when {
            trimmed == "cmd connectivity set-chain3-enabled true" -> {
                // Enabling succeeds only when VpnService.prepare returns null, meaning VPN consent
                // is already held; nothing is started here.
                if (VpnService.prepare(context) == null) SUCCESS else FAILURE
            }
            trimmed == "cmd connectivity set-chain3-enabled false" -> {
                var empty = true
                // Locking the companion keeps this edit from interleaving with other edits that
                // take the same lock.
                synchronized(FirewallVpnService.Companion) {
                    val set = FirewallVpnService.Companion.loadPackages(context)
                    set.clear()
                    empty = set.isEmpty()
                }
                // A running service is rebuilt. With none running, an empty set counts as success,
                // and a non-empty set binds and auto-creates the service.
                val ok = FirewallVpnService.instance?.rebuild() ?: run {
                    if (empty) true
                    else context.applicationContext.bindService(Intent(context, FirewallVpnService::class.java), FirewallVpnService.connection, Context.BIND_AUTO_CREATE)
                }
                if (ok) SUCCESS else FAILURE
            }
            FirewallCommands.pattern.matches(s.trim()) -> {
                checkAll(listOf(s)).first()
            }
            else -> {
                shellExecutor.execute(s)
            }
        }
    }

    override suspend fun checkAll(list: List<String>): List<ShellResult> {
        val parsed = list.mapNotNull { FirewallCommands.parse(it.trim()) }
        // A batch is applied in one step only if every command parses. For example, three commands
        // with two parsed fall back to checking each one separately.
        return if (parsed.size == list.size) {
            var empty = true
            synchronized(FirewallVpnService.Companion) {
                val set = FirewallVpnService.Companion.loadPackages(context)
                for ((pkg, disable) in parsed) {
                    // A true disable flag removes the package; false adds it.
                    if (disable) set.remove(pkg) else set.add(pkg)
                }
                empty = set.isEmpty()
            }
            val ok = FirewallVpnService.instance?.rebuild() ?: run {
                if (empty) true
                else context.applicationContext.bindService(Intent(context, FirewallVpnService::class.java), FirewallVpnService.connection, Context.BIND_AUTO_CREATE)
            }
            val result = if (ok) SUCCESS else FAILURE
            // Every command in the batch gets the same shared result.
            list.map { result }
        } else {
            list.map { check(it) }
        }
    }

    companion object {
        @JvmField
        val SUCCESS = ShellResult("", 0, "")

        @JvmField
        val FAILURE = ShellResult("", 1, "VPN permission is missing or the VPN could not start")
    }
}
