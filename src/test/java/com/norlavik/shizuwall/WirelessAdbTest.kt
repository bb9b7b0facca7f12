/*
 * Checks LadbManager's pairing and connecting over wireless debugging against a debugging endpoint
 * started fresh for each test, along with the shell executor and the config reset that use it. The
 * tests show that pairing succeeds only with the endpoint's code and that connecting without a
 * pairing is refused. The manager is fetched through getInstance on each use, and its saved host,
 * port, paired state and connection are read back through its getters after each step.
 */
package com.norlavik.shizuwall

import adbd.standin.WirelessDebuggingStandIn
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ConfigResetAction
import unnamed.ConnectionState
import unnamed.LadbManager
import unnamed.LadbShellExecutor

@RunWith(RobolectricTestRunner::class)
class WirelessAdbTest {
    private lateinit var device: WirelessDebuggingStandIn
    private val manager get() = LadbManager.getInstance(context)

    @Before
    fun setUp() {
        resetDevice()
        device = WirelessDebuggingStandIn.start(0, 0)
    }

    @After
    fun tearDown() = device.close()

    @Test
    fun pairingByCodeThenTheConnectionRunsCommandsOnTheDevice() {
        assertTrue(manager.pair("127.0.0.1", device.pairingPort, device.pairingCode))
        assertTrue(manager.isPaired())
        assertEquals(ConnectionState.PAIRED, manager.connectionState())

        // The command connects through the saved host and connect port.
        manager.preferences().edit().putInt("port", device.adbPort).apply()
        // The executor reads host and port from the manager's prefs; with pairing done it
        // connects, runs the command, and afterwards chat is listed as blocked and the state is
        // CONNECTED.
        val result = runBlocking { LadbShellExecutor(context).execute("cmd connectivity set-package-networking-enabled false com.example.chat") }
        assertTrue(result.isSuccess)
        assertEquals(setOf("com.example.chat"), blockedOnDevice())
        assertEquals(ConnectionState.CONNECTED, manager.connectionState())
    }

    @Test
    fun aWrongCodeFailsAndLeavesTheAppUnpaired() {
        // Adds one modulo a million and pads to six digits, so 123456 becomes 123457 and 999999
        // wraps to 000000; the result never equals the real code.
        val wrongCode = ((device.pairingCode.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        assertFalse(manager.pair("127.0.0.1", device.pairingPort, wrongCode))
        assertFalse(manager.isPaired())
        assertEquals(ConnectionState.ERROR, manager.connectionState())
        // A failed pairing writes no adb_keys file to the device folder.
        assertFalse(File(deviceState, "adb_keys").exists())
    }

    @Test
    fun aConnectionAdbdRefusesShowsTheErrorState() {
        // Connecting without pairing is refused; the manager records an error containing not
        // authorised and holds no connection.
        assertFalse(manager.connect("127.0.0.1", device.adbPort))
        assertEquals(ConnectionState.ERROR, manager.connectionState())
        assertTrue(manager.lastError()!!.contains("not authorised"))
        assertNull(manager.connection.get())
    }

    @Test
    fun configResetClearsTheSavedConfigAndTheConnection() {
        assertTrue(manager.pair("127.0.0.1", device.pairingPort, device.pairingCode))
        assertTrue(manager.connect("127.0.0.1", device.adbPort))
        manager.preferences().edit().putInt("port", device.adbPort).apply()

        // clearAllConfig is expected to remove the host, the port (read back as -1), the paired
        // state and the live connection.
        assertTrue(runBlocking { ConfigResetAction(manager).clearAllConfig() })
        assertNull(manager.host())
        assertEquals(-1, manager.port())
        assertFalse(manager.isPaired())
        assertNull(manager.connection.get())
        assertEquals(ConnectionState.UNCONFIGURED, manager.connectionState())
    }
}
