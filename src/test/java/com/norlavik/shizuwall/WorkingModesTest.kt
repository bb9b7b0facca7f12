/*
 * Turns the firewall on and off in ROOT and VPN working modes and checks the result in the device
 * folder (the blocked list and the chain3 file) or in the interfaces recorded by
 * ShadowVpnServiceBuilder. setUp clears that record, the VPN service's static keys and the cached
 * app list, lets VPN preparation succeed, installs three apps and selects chat and game. tearDown
 * destroys any running FirewallVpnService so its instance does not outlive the test. turnOn stores
 * the mode and runs ensureFirewallState on the main dispatcher. routedApps waits for the service
 * instance and reads allowedApps from the newest interface that is still open.
 */
package com.norlavik.shizuwall

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.norlavik.shizuwall.vpn.FirewallVpnService
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import standin.ShadowVpnServiceBuilder
import unnamed.AppFilter
import unnamed.FirewallController
import unnamed.RootHelper
import unnamed.Syncer
import unnamed.WorkingMode
import unnamed.chainEnableTask

/** The root and VPN working modes, on the device stand-in and the VpnService.Builder stand-in. */
@RunWith(RobolectricTestRunner::class)
class WorkingModesTest {
    @Before
    fun setUp() {
        resetDevice()
        AppFilter.cachedApps = null
        FirewallVpnService.keys = null
        ShadowVpnServiceBuilder.interfaces.clear()
        ShadowVpnService.setPrepareResult(null) // the user has allowed the VPN
        installApps("com.example.chat", "com.example.game", "com.example.maps")
        prefs().edit().putStringSet("selected_apps", setOf("com.example.chat", "com.example.game")).apply()
    }

    @After
    fun tearDown() {
        FirewallVpnService.instance?.onDestroy()
    }

    private fun turnOn(mode: WorkingMode): Boolean {
        // The mode is saved first because ensureFirewallState reads it from prefs.
        FirewallController.setWorkingMode(prefs(), mode)
        return onMain { FirewallController.ensureFirewallState(context, prefs(), true) }
    }

    /** The apps routed into the VPN's interface now, or null when none is open. */
    private fun routedApps(): Set<String>? {
        // The service starts after turnOn returns, so this waits for its instance before reading
        // interfaces.
        waitUntil { FirewallVpnService.instance != null }
        return ShadowVpnServiceBuilder.interfaces.lastOrNull { it.open }?.allowedApps
    }

    @Test
    fun rootModeBlocksTheSelectedAppsThroughSu() {
        assertTrue(turnOn(WorkingMode.ROOT))
        assertEquals(setOf("com.example.chat", "com.example.game"), blockedOnDevice())
        // chain3 is written as true when the firewall is on and false when it is off.
        assertEquals("true", chain3OnDevice())

        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), false) })
        assertEquals(emptySet<String>(), blockedOnDevice())
        assertEquals("false", chain3OnDevice())
    }

    @Test
    fun twoRootCommandsAtOnceRunOneAfterTheOtherInOneRootShell() {
        // Each command appends start and then end to this file; if the two commands overlapped,
        // the file would read start, start, end, end.
        val order = File(deviceState, "order")
        val root = Syncer.executorFor(context, WorkingMode.ROOT)
        val shells = runBlocking(Dispatchers.IO) {
            // Two concurrent checks on the IO pool; each sleeps between its two lines and then
            // prints $$, the shell's own process id.
            List(2) { async { root.check("echo start >> $order; sleep 0.3; echo end >> $order; echo \$\$").stdout } }.awaitAll()
        }
        assertEquals(listOf("start", "end", "start", "end"), order.readLines())
        // Equal process ids mean both commands ran in the same shell process.
        assertEquals(shells[0], shells[1])
    }

    @Test
    fun theRootHelperSwitchesTheChainAndRestartsAfterItDies() {
        FirewallController.setWorkingMode(prefs(), WorkingMode.ROOT)
        assertTrue(runBlocking { chainEnableTask(context, true) })
        assertEquals("true", chain3OnDevice())
        // Kills the helper's process; the next chain change must start a new one, so the process
        // object differs.
        val first = RootHelper.current!!.process
        first.destroyForcibly().waitFor()
        assertTrue(runBlocking { chainEnableTask(context, false) })
        assertEquals("false", chain3OnDevice())
        assertNotSame(first, RootHelper.current!!.process)
    }

    @Test
    fun refusedRootReportsRootUnavailableAndChangesNothing() {
        // With su-refused present, the availability check fails and shows the root-not-found
        // toast.
        File(deviceState, "su-refused").createNewFile()
        FirewallController.setWorkingMode(prefs(), WorkingMode.ROOT)
        assertFalse(FirewallController.checkWorkingModeAvailable(context, true))
        assertEquals(context.getString(R.string.root_not_found_message), ShadowToast.getTextOfLatestToast())

        // Turning on then fails and leaves no blocked list, no chain3 file and the firewall flag
        // off.
        assertFalse(turnOn(WorkingMode.ROOT))
        assertEquals(emptySet<String>(), blockedOnDevice())
        assertEquals(null, chain3OnDevice())
        assertFalse(FirewallController.isFirewallEnabled(prefs()))
    }

    @Test
    fun vpnModeRoutesExactlyTheBlockedAppsAndSkipsMissingOnes() {
        // com.example.gone is selected but not installed, so only the two installed selected apps
        // are routed.
        prefs().edit().putStringSet("selected_apps", setOf("com.example.chat", "com.example.game", "com.example.gone")).apply()
        assertTrue(turnOn(WorkingMode.VPN))
        assertEquals(setOf("com.example.chat", "com.example.game"), routedApps())
        // VPN mode writes no blocked list on the device.
        assertEquals(emptySet<String>(), blockedOnDevice())

        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), false) })
        // The interface closes after turnOff returns, so this polls until none is open.
        waitUntil { routedApps() == null }
    }

    @Test
    fun aNetworkChangeRoutesTheAppsBlockedOnThatNetworkOnly() {
        // maps is marked mobile-only, so it joins the routed set on cellular and leaves it on
        // Wi-Fi.
        prefs().edit().putStringSet("mobile_only_apps", setOf("com.example.maps")).apply()
        assertTrue(turnOn(WorkingMode.VPN))
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        // Replaces the active network's capabilities with a single transport, which the service is
        // expected to notice.
        fun switchTo(transport: Int) = shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })

        switchTo(NetworkCapabilities.TRANSPORT_CELLULAR)
        // The routed set changes only after the network change is handled, so this waits on its
        // size before comparing.
        waitUntil { routedApps()!!.size == 3 }
        assertEquals(setOf("com.example.chat", "com.example.game", "com.example.maps"), routedApps())
        switchTo(NetworkCapabilities.TRANSPORT_WIFI)
        waitUntil { routedApps()!!.size == 2 }
        assertEquals(setOf("com.example.chat", "com.example.game"), routedApps())
    }

    @Test
    fun revokingTheVpnTurnsTheFirewallOff() {
        assertTrue(turnOn(WorkingMode.VPN))
        routedApps()
        // onRevoke, as when the user withdraws VPN permission, must turn the firewall off and
        // clear the active packages and the keys.
        FirewallVpnService.instance!!.onRevoke()
        waitUntil { routedApps() == null }
        assertFalse(FirewallController.isFirewallEnabled(prefs()))
        assertEquals(emptySet<String>(), FirewallController.activePackages(prefs()))
        assertEquals(emptySet<String>(), FirewallVpnService.keys)
    }
}
