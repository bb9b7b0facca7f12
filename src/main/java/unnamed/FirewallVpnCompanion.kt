package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.IBinder
import android.util.Pair
import com.norlavik.shizuwall.vpn.FirewallVpnService

/** FirewallVpnService's shared state: the packages routed into its interface. */
class FirewallVpnCompanion {
    /** The shared set, to read and change under a lock on FirewallVpnService.Companion. */
    fun loadPackages(context: Context): MutableSet<String> = selectedPackages(context)

    companion object {
        /** Loads the set once from the saved active packages; later calls return the same set. */
        @JvmStatic
        fun selectedPackages(context: Context): MutableSet<String> = FirewallVpnService.keys
            ?: FirewallController.activePackages(context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE))
                .toMutableSet().also { FirewallVpnService.keys = it }
    }
}

/** The VPN service is only kept alive by this binding; there is nothing to do on connect. */
class VpnConnection : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
    override fun onServiceDisconnected(name: ComponentName?) {}
}

/** Tells the VPN service which network is in use: Pair(on Wi-Fi, on mobile data), then rebuilds. */
class DefaultNetworkCallback(private val service: FirewallVpnService) : ConnectivityManager.NetworkCallback() {
    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        update(Pair(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI), capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)))
    }

    override fun onLost(network: Network) {
        update(Pair(true, true))
    }

    private fun update(network: Pair<Boolean, Boolean>) {
        service.network = network
        service.rebuild()
    }
}
