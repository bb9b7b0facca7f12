/*
 * Robolectric tests that drive the firewall through its outside entry points: the control
 * broadcast, the tile service, the widget, package added and removed broadcasts, the screen-lock
 * monitor and the floating button. Each test starts from emptied device state files, three
 * installed apps with chat and game selected, and a Shizuku test server that permits the app;
 * tearDown clears the prefs and stops it. Each asynchronous step is followed by waitUntil, which
 * runs the main looper until its condition holds and no firewall change holds FirewallController's
 * lock.
 */
package com.norlavik.shizuwall

import android.app.KeyguardManager
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.norlavik.shizuwall.receivers.FirewallControlReceiver
import com.norlavik.shizuwall.services.AppMonitorService
import com.norlavik.shizuwall.services.FirewallTileService
import com.norlavik.shizuwall.services.FloatingButtonService
import com.norlavik.shizuwall.services.ScreenLockMonitorService
import com.norlavik.shizuwall.widgets.FirewallWidgetProvider
import java.time.Duration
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
import unnamed.FirewallController
import unnamed.ShizukuUserServiceManager

@RunWith(RobolectricTestRunner::class)
class AutomationTest {
    /**
     * Chat and game are selected in setUp and maps is not, so a test can see that only a named app
     * changes.
     */
    private val chat = "com.example.chat"
    private val game = "com.example.game"
    private val maps = "com.example.maps"

    @Before
    fun setUp() {
        resetDevice()
        ShizukuUserServiceManager.userService = null
        installApps(chat, game, maps)
        prefs().edit().putString("working_mode", "SHIZUKU").putStringSet("selected_apps", setOf(chat, game)).apply()
        // The true argument starts the server with the app permitted; FirewallCoreTest shows that
        // false makes enabling fail.
        ShizukuServerStandIn.start(context, true)
    }

    @After
    fun tearDown() {
        stopShizuku()
    }

    private fun firewallOn() = FirewallController.isFirewallEnabled(prefs())

    private fun selected() = prefs().getStringSet("selected_apps", emptySet())!!

    /**
     * With apps left null the broadcast names no app and turns the whole firewall on or off; with
     * a package name, that app is blocked and added to the selection.
     */
    private fun control(state: Boolean, apps: String? = null) = context.sendBroadcast(
        Intent(context, FirewallControlReceiver::class.java).setAction("shizuwall.CONTROL").putExtra("state", state).putExtra("apps", apps)
    )

    @Test
    fun controlBroadcastTurnsTheFirewallOnAndOffAndChangesOnlyAListedApp() {
        control(true)
        waitUntil { blockedOnDevice() == setOf(chat, game) && firewallOn() }
        control(true, maps)
        waitUntil { maps in blockedOnDevice() && selected() == setOf(chat, game, maps) }
        control(false)
        waitUntil { blockedOnDevice().isEmpty() && !firewallOn() }
    }

    @Test
    fun tileClickTogglesTheFirewall() {
        val tile = Robolectric.buildService(FirewallTileService::class.java).create().get()
        // Each click flips the state: the first blocks chat and game, the second allows them and
        // turns the firewall off.
        tile.onClick()
        waitUntil { blockedOnDevice() == setOf(chat, game) && firewallOn() }
        tile.onClick()
        waitUntil { blockedOnDevice().isEmpty() && !firewallOn() }
    }

    @Test
    fun widgetShowsTheStateAndItsTapTogglesTheFirewall() {
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        // Builds the widget from the provider and its layout; the cast below shows its root view
        // is the TextView that shows the state.
        val id = widgets.createWidget(FirewallWidgetProvider::class.java, R.layout.widget_firewall)
        val state = { widgets.getViewFor(id) as TextView }
        assertEquals("Firewall off", state().text)
        state().performClick()
        waitUntil { blockedOnDevice() == setOf(chat, game) && state().text == "Firewall on" }
    }

    @Test
    fun aNewAppIsFirewalledAutomaticallyAndItsNotificationAllowsItAgain() {
        // The firewall is turned on, blocking chat and game, before the auto-firewall pref is set.
        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), true) })
        prefs().edit().putBoolean("auto_firewall_new_apps", true).apply()
        Robolectric.buildService(AppMonitorService::class.java).create()
        // Installed before the added broadcast, so its label, the last segment of the name, is
        // "new", which the notification title below uses.
        installApps("com.example.new")
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")))
        waitUntil { "com.example.new" in blockedOnDevice() && "com.example.new" in selected() }

        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        val notification = notifications.allNotifications.single { it.extras.getString("android.title") == "New app installed: new" }
        assertEquals("Allow", notification.actions.single().title)
        // Sending the notification's only action, Allow, must unblock the app, drop it from the
        // selection and cancel this very notification, checked by identity.
        notification.actions.single().actionIntent.send()
        waitUntil { "com.example.new" !in blockedOnDevice() && "com.example.new" !in selected() }
        assertTrue(notifications.allNotifications.none { it === notification })
    }

    @Test
    fun aRemovedPackageLeavesTheSelectedAndActiveSetsButAReplacedOneStays() {
        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), true) })
        // Chat's removal carries EXTRA_REPLACING, as for an update, so chat stays selected and
        // blocked; game's removal has no such extra, so game leaves both sets.
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$chat")).putExtra(Intent.EXTRA_REPLACING, true))
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$game")))
        waitUntil { game !in selected() && game !in FirewallController.activePackages(prefs()) }
        assertEquals(setOf(chat), selected())
        assertEquals(setOf(chat), blockedOnDevice())
    }

    @Test
    fun theTileBlocksWhatTheHybridRuleGivesAndInScreenLockModeOnlyAfterTheScreenGoesOff() {
        // Hybrid mode with chat marked "1": the tile blocks only game, which has no entry.
        prefs().edit().putString("firewall_mode", "HYBRID").putString("app_modes_json", "{\"$chat\":\"1\"}").apply()
        val tile = Robolectric.buildService(FirewallTileService::class.java).create().get()
        tile.onClick()
        waitUntil { blockedOnDevice() == setOf(game) && firewallOn() }
        tile.onClick()
        waitUntil { blockedOnDevice().isEmpty() && !firewallOn() }

        // In screen-lock mode the tile turns the firewall on but blocks nothing while the screen
        // is on.
        prefs().edit().putString("firewall_mode", "SCREEN_LOCK_MODE").apply()
        tile.onClick()
        waitUntil { firewallOn() }
        assertEquals(emptySet<String>(), blockedOnDevice())
        Robolectric.buildService(ScreenLockMonitorService::class.java).create()
        val keyguard = shadowOf(context.getSystemService(KeyguardManager::class.java))
        keyguard.setIsDeviceLocked(true)
        context.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // Advances the main looper's clock by three seconds, so work posted with up to that delay
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitUntil { blockedOnDevice() == setOf(chat, game) }

        keyguard.setIsDeviceLocked(false)
        context.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        // Unlocking allows everything and clears the active set, yet the firewall stays on.
        waitUntil { blockedOnDevice().isEmpty() && FirewallController.activePackages(prefs()).isEmpty() }
        assertTrue(firewallOn())
    }

    @Test
    fun floatingButtonTogglesTheFirewallAndShowsItsState() {
        val service = Robolectric.buildService(FloatingButtonService::class.java).create().get()
        assertEquals("Firewall off", service.button!!.text)
        service.button!!.performClick()
        waitUntil { blockedOnDevice() == setOf(chat, game) && service.button!!.text == "Firewall on" }
        service.button!!.performClick()
        waitUntil { blockedOnDevice().isEmpty() && !firewallOn() }
    }
}
