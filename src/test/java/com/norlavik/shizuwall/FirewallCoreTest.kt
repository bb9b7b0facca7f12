/*
 * Robolectric tests of FirewallController's core paths: blocking and allowing through a Shizuku
 * test server, refusing when it is absent or not permitted, reading a state saved before a reboot
 * as off, an enable overlapped by a disable, parking prefixed entries on a switch to VPN mode,
 * selection changes by mode, the background turn-off and the per-mode choice of targets. Unlike
 * AutomationTest, setUp starts no server, so each test starts one only where it needs it.
 */
package com.norlavik.shizuwall

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import moe.shizuku.standin.ShizukuServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import unnamed.FirewallController
import unnamed.FirewallMode
import unnamed.ShellResult
import unnamed.packageSyncTask
import unnamed.resolveTargetPackages
import unnamed.ShizukuUserServiceManager
import unnamed.WorkingMode

@RunWith(RobolectricTestRunner::class)
class FirewallCoreTest {
    @Before
    fun setUp() {
        resetDevice()
        ShizukuUserServiceManager.userService = null
        installApps("com.example.chat", "com.example.game", "com.example.maps")
        prefs().edit()
            .putString("working_mode", "SHIZUKU")
            .putStringSet("selected_apps", setOf("com.example.chat", "com.example.game"))
            .apply()
    }

    @After
    fun tearDown() {
        stopShizuku()
    }

    @Test
    fun shizukuModeBlocksExactlyTheSelectedAppsAndAllowsThemAgain() {
        ShizukuServerStandIn.start(context, true)

        // ensureFirewallState suspends, so onMain runs it on the main dispatcher until it returns.
        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), true) })
        assertEquals(setOf("com.example.chat", "com.example.game"), blockedOnDevice())
        // The chain3 file reads "true" after an enable and "false" after a disable, and is absent,
        // giving null, when no command reached the device.
        assertEquals("true", chain3OnDevice())
        assertTrue(FirewallController.isFirewallEnabled(prefs()))
        assertEquals(setOf("com.example.chat", "com.example.game"), FirewallController.activePackages(prefs()))

        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), false) })
        assertEquals(emptySet<String>(), blockedOnDevice())
        assertEquals("false", chain3OnDevice())
        assertFalse(FirewallController.isFirewallEnabled(prefs()))
        assertEquals(emptySet<String>(), FirewallController.activePackages(prefs()))
    }

    @Test
    fun shizukuNotRunningOrNotPermittedChangesNothing() {
        // With no server started the mode is unavailable and enabling returns false; a server
        // without permission for the app fails the same way.
        assertFalse(FirewallController.checkWorkingModeAvailable(context, false))
        assertFalse(onMain { FirewallController.ensureFirewallState(context, prefs(), true) })

        ShizukuServerStandIn.start(context, false)
        assertFalse(FirewallController.checkWorkingModeAvailable(context, false))
        assertFalse(onMain { FirewallController.ensureFirewallState(context, prefs(), true) })

        assertEquals(emptySet<String>(), blockedOnDevice())
        assertEquals(null, chain3OnDevice())
        assertFalse(FirewallController.isFirewallEnabled(prefs()))
    }

    @Test
    fun stateSavedBeforeARebootReadsAsOff() {
        // Ten minutes of uptime; a state saved at the current elapsed time reads as on.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
        prefs().edit().putBoolean("firewall_enabled", true)
            .putLong("firewall_saved_elapsed", SystemClock.elapsedRealtime()).apply()
        assertTrue(FirewallController.isFirewallEnabled(prefs()))

        // A saved time one minute ahead of the current uptime reads as off, as does a missing one.
        prefs().edit().putLong("firewall_saved_elapsed", SystemClock.elapsedRealtime() + 60_000).apply()
        assertFalse(FirewallController.isFirewallEnabled(prefs()))
        prefs().edit().remove("firewall_saved_elapsed").apply()
        assertFalse(FirewallController.isFirewallEnabled(prefs()))

        // Saved 5 minutes into the last boot; this one has run 10, and Shizuku is not up yet.
        prefs().edit().putLong("firewall_saved_elapsed", Duration.ofMinutes(5).toMillis()).apply()
        // By time alone five minutes is not ahead of ten, so the off the test expects has to come
        // from the boot broadcast's handling.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(FirewallController.isFirewallEnabled(prefs()))
    }

    @Test
    fun aDisableThatOverlapsAnEnableAllowsWhatTheEnableBlocked() {
        ShizukuServerStandIn.start(context, true)
        // The enable is started but not awaited, so it and the disable interleave on the main
        // looper; the end state must still be all off.
        val enabling = CoroutineScope(Dispatchers.Main).async { FirewallController.ensureFirewallState(context, prefs(), true) }
        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), false) })
        waitUntil { enabling.isCompleted }

        assertEquals(emptySet<String>(), blockedOnDevice())
        assertEquals("false", chain3OnDevice())
        assertFalse(FirewallController.isFirewallEnabled(prefs()))
        assertEquals(emptySet<String>(), FirewallController.activePackages(prefs()))
    }

    @Test
    fun enteringVpnParksUidEntriesAndLeavingRestoresThem() {
        // A bare name, one prefixed 10123 and one prefixed 0; Utils reads the part before the
        // colon as a user id.
        prefs().edit()
            .putStringSet("selected_apps", setOf("com.example.chat", "10123:com.example.game", "0:com.example.maps"))
            .putString("firewall_mode", "FOCUS_TRACKER")
            .apply()

        FirewallController.setWorkingMode(prefs(), WorkingMode.VPN)
        // Switching to VPN parks only the 10123 entry: the bare and 0-prefixed ones stay selected,
        // so selected_count is 2, and focus-tracker mode becomes ADAPTIVE.
        assertEquals(setOf("com.example.chat", "0:com.example.maps"), prefs().getStringSet("selected_apps", null))
        assertEquals(setOf("10123:com.example.game"), prefs().getStringSet("vpn_parked_apps", null))
        assertEquals(2, prefs().getInt("selected_count", -1))
        assertEquals("ADAPTIVE", prefs().getString("firewall_mode", null))
        assertTrue(prefs().getBoolean("skip_enable_confirm", false))

        FirewallController.setWorkingMode(prefs(), WorkingMode.ROOT)
        // Leaving for ROOT puts the parked entry back, leaves the parked set empty rather than
        // removed, and stores the mode by name.
        assertEquals(setOf("com.example.chat", "10123:com.example.game", "0:com.example.maps"), prefs().getStringSet("selected_apps", null))
        assertEquals(emptySet<String>(), prefs().getStringSet("vpn_parked_apps", null))
        assertEquals("ROOT", prefs().getString("working_mode", null))
    }

    @Test
    fun blockingAddsToTheSelectionInBlacklistModeAndRemovesFromItInWhitelistMode() {
        prefs().edit().putStringSet("selected_apps", setOf("com.example.chat")).apply()
        // With no firewall_mode set and a selection of chat, blocking maps makes maps active and
        // adds it, giving chat and maps.
        FirewallController.updateActivePackages(prefs(), arrayListOf("com.example.maps"), listOf("com.example.maps"), true, true)
        assertEquals(setOf("com.example.maps"), FirewallController.activePackages(prefs()))
        assertEquals(setOf("com.example.chat", "com.example.maps"), prefs().getStringSet("selected_apps", null))

        prefs().edit().putString("firewall_mode", "WHITELIST").apply()
        // In whitelist mode blocking chat still adds it to the active set, giving maps and chat,
        // but removes it from the selection, leaving maps.
        FirewallController.updateActivePackages(prefs(), arrayListOf("com.example.chat"), listOf("com.example.chat"), true, true)
        assertEquals(setOf("com.example.maps", "com.example.chat"), FirewallController.activePackages(prefs()))
        assertEquals(setOf("com.example.maps"), prefs().getStringSet("selected_apps", null))
    }

    @Test
    fun backgroundTurnOffAllowsTheActiveAppsAndClearsTheState() {
        ShizukuServerStandIn.start(context, true)
        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), true) })

        // With the firewall on, packageSyncTask returns true and leaves everything off: nothing
        // blocked, chain3 false, no active apps.
        assertTrue(onMain { packageSyncTask(prefs(), context) })
        assertEquals(emptySet<String>(), blockedOnDevice())
        assertEquals("false", chain3OnDevice())
        assertFalse(FirewallController.isFirewallEnabled(prefs()))
        assertEquals(emptySet<String>(), FirewallController.activePackages(prefs()))
    }

    @Test
    fun targetsFollowTheFirewallModeAndUnsupportedCommandsAreIgnorable() {
        val apps = listOf("com.example.chat", "com.example.game")
        val modes = mapOf("com.example.game" to "wifi")
        // DEFAULT targets every app; SCREEN_LOCK_MODE targets none with the flag false and all
        // with it true; FOCUS_TRACKER with the flag false targets none.
        assertEquals(apps, resolveTargetPackages(FirewallMode.DEFAULT, apps, false, modes))
        assertEquals(emptyList<String>(), resolveTargetPackages(FirewallMode.SCREEN_LOCK_MODE, apps, false, modes))
        assertEquals(apps, resolveTargetPackages(FirewallMode.SCREEN_LOCK_MODE, apps, true, modes))
        assertEquals(emptyList<String>(), resolveTargetPackages(FirewallMode.FOCUS_TRACKER, apps, false, modes))
        val hybrid = mapOf("com.example.chat" to "1", "com.example.game" to "2")
        // HYBRID with chat "1", game "2" and the flag true targets game only.
        assertEquals(listOf("com.example.game"), resolveTargetPackages(FirewallMode.HYBRID, apps, true, hybrid))
        // ADAPTIVE leaves out game, which has a "wifi" entry, and targets chat.
        assertEquals(listOf("com.example.chat"), resolveTargetPackages(FirewallMode.ADAPTIVE, apps, false, modes))

        // Code 255 with an unknown-command message counts as ignorable; code 1 with a missing
        // package does not.
        assertTrue(ShellResult("", 255, "Unknown command: set-chain3-enabled").isIgnorable())
        assertFalse(ShellResult("", 1, "Package not found").isIgnorable())
    }
}
