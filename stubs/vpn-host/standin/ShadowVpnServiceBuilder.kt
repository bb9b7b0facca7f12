package standin

import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Stand-in for the host part of VpnService.Builder (not Android's code), which Robolectric cannot
 * run (no address parser, package service or VPN manager there): it takes the addresses and
 * routes as given, admits only installed apps, and establish() opens a real descriptor on the file
 * `tun` in the device stand-in's state folder, recording the apps routed into that interface and
 * whether it is still open.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    /** One established interface: the apps routed into it, and whether its descriptor is open. */
    class Tun(val allowedApps: Set<String>) {
        @Volatile var open = true
    }

    @RealObject
    private lateinit var builder: VpnService.Builder
    private val allowedApps = linkedSetOf<String>()

    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder = builder

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder = builder

    /** Throws PackageManager.NameNotFoundException for an app that is not installed. */
    @Implementation
    fun addAllowedApplication(packageName: String): VpnService.Builder {
        RuntimeEnvironment.getApplication().packageManager.getApplicationInfo(packageName, 0)
        allowedApps += packageName
        return builder
    }

    @Implementation
    fun establish(): ParcelFileDescriptor {
        val dir = File(System.getenv("SHIZUWALL_DEVICE_STATE") ?: "/tmp/shizuwall-device").apply { mkdirs() }
        val tun = Tun(allowedApps.toSet())
        val mode = ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE
        return ParcelFileDescriptor.open(File(dir, "tun"), mode, Handler(Looper.getMainLooper())) { tun.open = false }
            .also { interfaces += tun }
    }

    companion object {
        /** Every interface established in this run, the newest last. */
        val interfaces: MutableList<Tun> = java.util.Collections.synchronizedList(mutableListOf<Tun>())
    }
}
