package com.norlavik.shizuwall

import android.app.Application
import com.norlavik.shizuwall.services.ForegroundDetectionService
import java.io.File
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
import unnamed.FirewallController2
import unnamed.ShizukuUserServiceManager
import unnamed.onForegroundSample

@RunWith(RobolectricTestRunner::class)
class ForegroundDetectionTest {
    private val chat = "com.example.chat"
    private val game = "com.example.game"
    private val maps = "com.example.maps"
    private var controller: ServiceController<ForegroundDetectionService>? = null

    @Before
    fun setUp() {
        resetDevice()
        ShizukuUserServiceManager.userService = null
        installApps(chat, game, maps)
        prefs().edit().putString("working_mode", "SHIZUKU").putString("firewall_mode", "FOCUS_TRACKER")
            .putStringSet("selected_apps", setOf(chat, game)).apply()
        ShizukuServerStandIn.start(context, true)
        assertTrue(onMain { FirewallController2.ensureFirewallState(context, prefs(), true) })
    }

    @After
    fun tearDown() {
        controller?.destroy()
        stopShizuku()
    }

    /** Starts detection as Android does, and waits for the focus tracker's first rules. */
    private fun startDetection(): ForegroundDetectionService {
        controller = Robolectric.buildService(ForegroundDetectionService::class.java).create().startCommand(0, 1)
        waitUntil { blockedOnDevice() == setOf(chat, game) }
        return controller!!.get()
    }

    private fun blockOnDevice(packageName: String) = File(deviceState, "blocked").appendText("$packageName\n")

    @Test
    fun theAppInFrontKeepsItsNetworkAndAnUnmanagedAppIsAllowedOnce() {
        val service = startDetection()
        onMain { service.onForegroundSample(chat) }
        assertEquals(setOf(game), blockedOnDevice())
        onMain { service.onForegroundSample(game) }
        assertEquals(setOf(chat), blockedOnDevice())
        assertEquals(setOf(chat), FirewallController2.activePackages(prefs()))

        blockOnDevice(maps)
        onMain { service.onForegroundSample(maps) }
        assertEquals(setOf(chat, game), blockedOnDevice())
        assertEquals(setOf(chat, game), FirewallController2.activePackages(prefs()))
        blockOnDevice(maps)
        onMain { service.onForegroundSample(maps) }
        assertEquals(setOf(chat, game, maps), blockedOnDevice())
    }

    @Test
    fun blocksOfAppsNoLongerSelectedAreCleanedAtTheStart() {
        prefs().edit().putStringSet("active_packages", setOf(chat, "com.example.old")).apply()
        blockOnDevice(chat)
        blockOnDevice("com.example.old")
        startDetection()
        waitUntil { FirewallController2.activePackages(prefs()) == setOf(chat, game) }
    }

    @Test
    fun detectionStopsWhenTheFirewallGoesOff() {
        val app = shadowOf(context as Application)
        FirewallController2.setFirewallEnabled(context, prefs(), true)
        assertEquals(ForegroundDetectionService::class.java.name, app.nextStartedService.component?.className)
        val service = startDetection()
        FirewallController2.setFirewallEnabled(context, prefs(), false)
        val stopped = generateSequence { app.nextStoppedService }.map { it.component?.className }.toList()
        assertTrue(ForegroundDetectionService::class.java.name in stopped)
        service.onStartCommand(null, 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
