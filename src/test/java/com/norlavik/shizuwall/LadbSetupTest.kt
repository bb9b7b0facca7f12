/*
 * Robolectric tests of wireless-debugging setup: pairing with the device's adbd through
 * LadbManager, connecting, starting the daemon from LadbSetupActivity or DaemonManager, pinging
 * and killing it, and pairing by replying to a notification. Each test resets the device and
 * starts a WirelessDebuggingStandIn that exposes a pairing port, a pairing code and an adb port.
 * screen pairs and saves the connect port before it builds the activity when asked, so the screen
 * opens with the state the connect button needs. tearDown kills any daemon left running by its pid
 * file, waits until the probe no longer answers and then closes the device, so no daemon carries
 * into the next test.
 */
package com.norlavik.shizuwall

import adbd.standin.WirelessDebuggingStandIn
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.norlavik.shizuwall.receivers.LadbPairingCodeReceiver
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ConnectionState
import unnamed.DaemonBootstrap
import unnamed.DaemonManager
import unnamed.FirewallController
import unnamed.LadbManager

@RunWith(RobolectricTestRunner::class)
class LadbSetupTest {
    private lateinit var device: WirelessDebuggingStandIn
    /**
     * A getter, so each use calls LadbManager.getInstance again instead of holding one instance in
     * a field.
     */
    private val manager get() = LadbManager.getInstance(context)

    @Before
    fun setUp() {
        resetDevice()
        device = WirelessDebuggingStandIn.start(0, 0)
    }

    /** Stops a daemon a test left running, by the pid it wrote in the device's /data/local/tmp. */
    @After
    fun tearDown() {
        // Every step is null-safe: a missing pid file, or text that is not a number, leaves
        // nothing to kill.
        File(deviceState, "data/local/tmp/daemon.pid").takeIf { it.exists() }?.readText()?.trim()?.toLongOrNull()
            ?.let { pid -> ProcessHandle.of(pid).ifPresent { it.destroy() } }
        waitUntil { !DaemonBootstrap.probeWithTimeout() }
        device.close()
    }

    /**
     * connectPort defaults to the device's adb port. The scan test passes -1, so no usable connect
     * port is saved and the screen has to find one.
     */
    private fun screen(paired: Boolean, connectPort: Int = device.adbPort): LadbSetupActivity {
        if (paired) {
            assertTrue(manager.pair("127.0.0.1", device.pairingPort, device.pairingCode))
            manager.preferences().edit().putInt("port", connectPort).apply()
        }
        // setup() moves the activity through create, start and resume, so its views exist before
        // any click.
        return Robolectric.buildActivity(LadbSetupActivity::class.java, Intent(context, LadbSetupActivity::class.java)).setup().get()
    }

    private fun LadbSetupActivity.log() = requireViewById<TextView>(R.id.tv_ladb_log).text.toString()

    /**
     * performIdentifierAction runs the handler of a toolbar menu item as a tap would, without
     * opening the menu.
     */
    private fun LadbSetupActivity.clickMenu(id: Int) = requireViewById<MaterialToolbar>(R.id.ladb_toolbar).menu.performIdentifierAction(id, 0)

    @Test
    fun theSetupScreenConnectsStartsTheDaemonWhichAnswersPingAndRefusesAWrongToken() {
        val activity = screen(paired = true)
        activity.requireViewById<Button>(R.id.btn_connect).performClick()
        // Connect also starts the daemon, so the connection state is checked only once the screen
        // reports the daemon running.
        waitUntil { activity.isDaemonRunning }
        assertEquals(ConnectionState.CONNECTED, manager.connectionState())

        activity.clickMenu(R.id.action_ping_daemon)
        waitUntil { activity.log().contains("Daemon is alive") }

        // commit writes the wrong token synchronously before sendCommand reads it. The daemon
        // refuses the mismatched token, and sendCommand returns a string beginning with Error:.
        context.getSharedPreferences("daemon_prefs", Context.MODE_PRIVATE).edit().putString("daemon_token", "wrong").commit()
        assertTrue((runBlocking { DaemonManager(context).sendCommand("ping") } as String).startsWith("Error:"))
    }

    @Test
    fun theFirewallInLadbModeBlocksTheSelectedAppsThroughTheDaemon() {
        // Pairs and starts the daemon directly, without the setup screen.
        assertTrue(manager.pair("127.0.0.1", device.pairingPort, device.pairingCode))
        manager.preferences().edit().putInt("port", device.adbPort).apply()
        assertTrue(runBlocking { DaemonManager(context).startDaemon() })
        installApps("com.example.chat", "com.example.game")
        prefs().edit().putString("working_mode", "LADB").putStringSet("selected_apps", setOf("com.example.chat")).apply()

        // In LADB mode only the selected app, chat, is blocked; game is installed but unselected.
        // chain3OnDevice is expected to read true once the firewall is on.
        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), true) })
        assertEquals(setOf("com.example.chat"), blockedOnDevice())
        assertEquals("true", chain3OnDevice())
    }

    @Test
    fun withNoConnectPortSavedTheScreenScansTheDetectedPortsAndConnectsToAdbd() {
        val activity = screen(paired = true, connectPort = -1)
        // Binding port 0 and closing the socket at once gives a port number with nothing listening
        // on it.
        val closedPort = ServerSocket(0).use { it.localPort }
        synchronized(activity.detectedConnectPorts) {
            // Added while holding the list's own monitor. The closed port comes first, and the
            // scan is expected to move past it and save device.adbPort.
            activity.detectedConnectPorts += listOf("127.0.0.1" to closedPort, "127.0.0.2" to device.adbPort, "127.0.0.1" to device.adbPort)
        }
        activity.requireViewById<Button>(R.id.btn_connect).performClick()
        // The screen first waits three seconds for a connect port to be saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        waitUntil { activity.isDaemonRunning }
        assertTrue(activity.log().contains(activity.getString(R.string.log_connection_success)))
        assertEquals(device.adbPort, manager.port())
        assertEquals(ConnectionState.CONNECTED, manager.connectionState())
    }

    @Test
    fun theKillPathStopsTheDaemon() {
        val activity = screen(paired = true)
        // The start-daemon button connects and starts the daemon without the pairing step, because
        // screen(paired = true) already paired.
        activity.requireViewById<Button>(R.id.btn_start_daemon).performClick()
        waitUntil { activity.isDaemonRunning }

        activity.clickMenu(R.id.action_kill_daemon)
        // While the kill runs, the busy indicator shows and connect is disabled. Both are restored
        // once the kill succeeds.
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.ladb_busy).visibility)
        assertFalse(activity.requireViewById<Button>(R.id.btn_connect).isEnabled)
        waitUntil { activity.log().contains(activity.getString(R.string.log_kill_success)) }
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.ladb_busy).visibility)
        assertTrue(activity.requireViewById<Button>(R.id.btn_connect).isEnabled)
        assertFalse(activity.isDaemonRunning)
        // probeWithTimeout returns false once no daemon answers.
        assertFalse(DaemonBootstrap.probeWithTimeout())
    }

    /** Saves the pairing address on the screen and types [code] into the notification's reply; the outcome's notification. */
    private fun replyToThePairingNotification(code: String): Notification {
        // Opening the screen unpaired means pairing can only come from the notification reply.
        val activity = screen(paired = false)
        activity.requireViewById<EditText>(R.id.et_ladb_host).setText("127.0.0.1")
        activity.requireViewById<EditText>(R.id.et_pairing_port).setText(device.pairingPort.toString())
        activity.requireViewById<Button>(R.id.btn_pair).performClick()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // Pressing pair with a host and port but no code posts the notification that asks for the
        // code.
        waitUntil { notifications.getNotification(LadbPairingCodeReceiver.NOTIFICATION_ID) != null }

        val action = notifications.getNotification(LadbPairingCodeReceiver.NOTIFICATION_ID).actions[0]
        val reply = Intent()
        // addResultsToIntent stores the typed text under KEY_PAIRING_CODE, as an inline reply
        // would. The action's PendingIntent is then sent with that intent.
        android.app.RemoteInput.addResultsToIntent(action.remoteInputs, reply, Bundle().apply { putCharSequence(LadbPairingCodeReceiver.KEY_PAIRING_CODE, code) })
        action.actionIntent.send(context, 0, reply)
        // The outcome replaces the notification under the same id with no actions, so null actions
        // show the reply was handled.
        waitUntil { notifications.getNotification(LadbPairingCodeReceiver.NOTIFICATION_ID).actions == null }
        return notifications.getNotification(LadbPairingCodeReceiver.NOTIFICATION_ID)
    }

    @Test
    fun theCodeTypedIntoThePairingNotificationPairs() {
        // The correct code gives the title Paired and leaves the manager in the PAIRED state.
        assertEquals("Paired", replyToThePairingNotification(device.pairingCode).extras.getString(Notification.EXTRA_TITLE))
        assertTrue(manager.isPaired())
        assertEquals(ConnectionState.PAIRED, manager.connectionState())
    }

    @Test
    fun aBlankReplyIsRefusedWithoutPairing() {
        // A reply of only spaces counts as blank. The outcome text is the missing-code string,
        // nothing is paired and no adb_keys file appears on the device.
        val outcome = replyToThePairingNotification("  ")
        assertEquals(context.getString(R.string.ladb_pairing_result_missing_code), outcome.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertFalse(manager.isPaired())
        assertFalse(File(deviceState, "adb_keys").exists())
    }
}
