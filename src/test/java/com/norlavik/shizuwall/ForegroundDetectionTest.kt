/*
 * Robolectric tests of ForegroundDetectionService in focus-tracker mode, with chat and game
 * selected: the app reported in front keeps its network while the other selected app stays blocked
 * on the device. Each test starts from a reset device with Shizuku running and the firewall
 * applied through FirewallController. The service is started through a ServiceController kept in a
 * field, so tearDown can destroy it before Shizuku is stopped. Samples reach the service either as
 * direct onForegroundSample calls on the main thread or as writes to the device's foreground file,
 * which the watcher picks up through Shizuku and, after a switch to LADB mode, through the daemon.
 */
package com.norlavik.shizuwall

import adbd.standin.WirelessDebuggingStandIn
import android.app.Application
import com.norlavik.shizuwall.services.ForegroundDetectionService
import java.io.File
import kotlinx.coroutines.runBlocking
import moe.shizuku.standin.ShizukuServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import unnamed.WatchSource
import unnamed.DaemonBootstrap
import unnamed.DaemonManager
import unnamed.FirewallController
import unnamed.ForegroundWatcher
import unnamed.LadbManager
import unnamed.ShizukuUserServiceManager
import unnamed.onForegroundSample

@RunWith(RobolectricTestRunner::class)
class ForegroundDetectionTest {
    private val chat = "com.example.chat"
    private val game = "com.example.game"
    private val maps = "com.example.maps"
    /**
     * Set by startDetection; tearDown destroys the service through it.
     */
    private var controller: ServiceController<ForegroundDetectionService>? = null

    @Before
    fun setUp() {
        resetDevice()
        ShizukuUserServiceManager.userService = null
        installApps(chat, game, maps)
        prefs().edit().putString("working_mode", "SHIZUKU").putString("firewall_mode", "FOCUS_TRACKER")
            .putStringSet("selected_apps", setOf(chat, game)).apply()
        ShizukuServerStandIn.start(context, true)
        // The firewall has to be on before detection starts, so ensureFirewallState runs on the
        // main thread and must report success.
        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), true) })
    }

    @After
    fun tearDown() {
        controller?.destroy()
        stopShizuku()
    }

    /** Starts detection as Android does, and waits for the focus tracker's first rules. */
    private fun startDetection(): ForegroundDetectionService {
        // Start id 1 here; later commands in a test pass 2 and 3.
        controller = Robolectric.buildService(ForegroundDetectionService::class.java).create().startCommand(0, 1)
        // With no app sampled yet, both selected apps are blocked, so this exact set shows the
        // tracker's first rules reached the device.
        waitUntil { blockedOnDevice() == setOf(chat, game) }
        return controller!!.get()
    }

    /**
     * Appends a line to the device's blocked list directly, so a block exists that the service did
     * not create.
     */
    private fun blockOnDevice(packageName: String) = File(deviceState, "blocked").appendText("$packageName\n")

    @Test
    fun theAppInFrontKeepsItsNetworkAndAnUnmanagedAppIsAllowedOnce() {
        val service = startDetection()
        // chat in front leaves only game, the other selected app, blocked.
        onMain { service.onForegroundSample(chat) }
        assertEquals(setOf(game), blockedOnDevice())
        onMain { service.onForegroundSample(game) }
        assertEquals(setOf(chat), blockedOnDevice())
        // activePackages holds what the firewall currently blocks: with game in front, only chat.
        assertEquals(setOf(chat), FirewallController.activePackages(prefs()))

        // maps is unselected and already blocked. Sampling it in front the first time blocks every
        // selected app and lifts the maps block. Repeating the same steps leaves maps blocked, so
        // the allowance happens once.
        blockOnDevice(maps)
        onMain { service.onForegroundSample(maps) }
        assertEquals(setOf(chat, game), blockedOnDevice())
        assertEquals(setOf(chat, game), FirewallController.activePackages(prefs()))
        blockOnDevice(maps)
        onMain { service.onForegroundSample(maps) }
        assertEquals(setOf(chat, game, maps), blockedOnDevice())
    }

    /** The app in front changes on the device twice; each time it keeps its network and the other is blocked. */
    private fun theRulesFollowTheAppInFront() {
        // Each pair is the app put in front and the app then expected to be blocked.
        for ((front, blocked) in listOf(chat to game, game to chat)) {
            File(deviceState, "foreground").writeText(front)
            waitUntil { blockedOnDevice() == setOf(blocked) }
        }
    }

    @Test
    fun theWatchFollowsTheAppInFrontThroughShizukuThenThroughTheDaemonAfterAFailedStart() {
        startDetection()
        // The watch runs through Shizuku first, because setUp saved working_mode SHIZUKU.
        waitUntil { ForegroundWatcher.watchState == WatchSource.WATCH_SHIZUKU }
        theRulesFollowTheAppInFront()

        // Switching to LADB while no daemon runs makes the next start's watch fail, and the
        // failure leaves a log line under ForegroundTaskWatcher.
        prefs().edit().putString("working_mode", "LADB").apply()
        controller!!.startCommand(0, 2)
        waitUntil { ShadowLog.getLogsForTag("ForegroundTaskWatcher").isNotEmpty() } // no daemon yet
        val device = WirelessDebuggingStandIn.start(0, 0)
        try {
            val manager = LadbManager.getInstance(context)
            // Pairing and saving the device's adb port lets startDaemon reach adbd.
            assertTrue(manager.pair("127.0.0.1", device.pairingPort, device.pairingCode))
            manager.preferences().edit().putInt("port", device.adbPort).apply()
            assertTrue(runBlocking { DaemonManager(context).startDaemon() })
            // A third start command, now with the daemon up, moves the watch to WATCH_ADB.
            controller!!.startCommand(0, 3)
            waitUntil { ForegroundWatcher.watchState == WatchSource.WATCH_ADB }
            theRulesFollowTheAppInFront()
        } finally {
            // The daemon is killed by the pid it wrote. Waiting until its probe fails keeps it
            // from running into the next test.
            ProcessHandle.of(File(deviceState, "data/local/tmp/daemon.pid").readText().trim().toLong()).ifPresent { it.destroy() }
            waitUntil { !DaemonBootstrap.probeWithTimeout() }
            device.close()
        }
    }

    @Test
    fun blocksOfAppsNoLongerSelectedAreCleanedAtTheStart() {
        // The stored active set holds chat and an app that is no longer selected, and both are
        // blocked on the device. After the start the set must equal the selected apps, so the old
        // entry is dropped.
        prefs().edit().putStringSet("active_packages", setOf(chat, "com.example.old")).apply()
        blockOnDevice(chat)
        blockOnDevice("com.example.old")
        startDetection()
        waitUntil { FirewallController.activePackages(prefs()) == setOf(chat, game) }
    }

    @Test
    fun detectionStopsWhenTheFirewallGoesOff() {
        val app = shadowOf(context as Application)
        // Turning the firewall on starts the service; nextStartedService pops the first start
        // intent Robolectric recorded.
        FirewallController.setFirewallEnabled(context, prefs(), true)
        assertEquals(ForegroundDetectionService::class.java.name, app.nextStartedService.component?.className)
        val service = startDetection()
        FirewallController.setFirewallEnabled(context, prefs(), false)
        // nextStoppedService returns null once no stop intents are left, which ends the sequence,
        // so every recorded stop is collected.
        val stopped = generateSequence { app.nextStoppedService }.map { it.component?.className }.toList()
        assertTrue(ForegroundDetectionService::class.java.name in stopped)
        // A start command that arrives while the firewall is off makes the service stop itself.
        service.onStartCommand(null, 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
