package unnamed

import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Callable

/** True when the helper daemon accepts a connection on its loopback port. */
class DaemonProbeTask : Callable<Boolean> {
    override fun call(): Boolean = runCatching {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", 18522), 1000) }
    }.isSuccess
}
