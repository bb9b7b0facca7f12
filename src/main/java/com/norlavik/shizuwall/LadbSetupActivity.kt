package com.norlavik.shizuwall

import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.norlavik.shizuwall.receivers.LadbPairingCodeReceiver
import com.norlavik.shizuwall.ui.BaseActivity
import java.net.Inet4Address
import java.net.NetworkInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActionDispatcher
import unnamed.BackgroundCoroutine
import unnamed.ConnectionState
import unnamed.DaemonBootstrap
import unnamed.DaemonManager
import unnamed.DelegatingRunnable
import unnamed.DialogClickListener
import unnamed.LadbAction
import unnamed.PerformConnectionCoroutine
import unnamed.LadbConnectionProber
import unnamed.LadbManager
import unnamed.LadbSetupCoroutine
import unnamed.LadbSetupTask
import unnamed.ManualConnectCoroutine
import unnamed.PendingAction
import unnamed.SaveConfigCoroutine
import unnamed.connectLadbSetup
import unnamed.saveConnectConfig
import unnamed.saveDiscoveredPort
import unnamed.savePairingConfig

/**
 * The wireless-ADB (LADB) setup, which the working-mode choice opens for LADB: pair with the
 * device's wireless debugging (the code goes into the pairing notification's reply), connect, and
 * start the helper daemon that the firewall's commands then go to. Its menu pings, restarts or
 * stops the daemon and unpairs. The result is RESULT_OK when it finishes with the daemon running.
 */
class LadbSetupActivity : BaseActivity() {
    lateinit var ladbManager: LadbManager
    lateinit var daemonManager: DaemonManager
    lateinit var adbBootstrap: DaemonBootstrap
    lateinit var rootView: View
    lateinit var tvAdbCommand: TextView
    lateinit var tvManualConnectStatus: TextView
    lateinit var btnCheckAndConnect: Button
    lateinit var checkConnectProgress: ProgressBar
    private lateinit var tvStatus: TextView
    private lateinit var tvLog: TextView
    private lateinit var logScroll: NestedScrollView
    private lateinit var busyProgress: ProgressBar
    private lateinit var hostInput: EditText
    private lateinit var pairingPortInput: EditText
    private lateinit var connectPortInput: EditText
    private lateinit var actionButtons: List<Button>

    var isDaemonRunning = false

    /** The adb command that starts the daemon by hand, shown in tvAdbCommand. */
    var adbCommand = ""

    /** Connect ports of wireless debugging found on the network, as (host, port); guarded by itself. */
    val detectedConnectPorts: MutableList<Pair<String, Int>> = ArrayList()

    /** This device's IPv4 address on the network, where its wireless debugging listens. */
    val localIp: String?
        get() = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress

    private val nsdManager by lazy { getSystemService(NsdManager::class.java) }
    private val discovery = object : NsdManager.DiscoveryListener {
        override fun onServiceFound(service: NsdServiceInfo) {
            @Suppress("DEPRECATION")
            nsdManager?.resolveService(service, object : NsdManager.ResolveListener {
                override fun onServiceResolved(info: NsdServiceInfo) {
                    val host = info.host?.hostAddress ?: return
                    synchronized(detectedConnectPorts) { detectedConnectPorts.add(host to info.port) }
                    lifecycleScope.launch { saveDiscoveredPort(this@LadbSetupActivity, host, info.port) }
                }

                override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) {}
            })
        }

        override fun onServiceLost(service: NsdServiceInfo) {}
        override fun onDiscoveryStarted(serviceType: String) {}
        override fun onDiscoveryStopped(serviceType: String) {}
        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {}
        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ladb_setup)
        ladbManager = LadbManager.getInstance(this)
        daemonManager = DaemonManager(this)
        adbBootstrap = DaemonBootstrap(this)
        rootView = requireViewById(R.id.ladb_root)
        tvStatus = requireViewById(R.id.tv_ladb_status)
        busyProgress = requireViewById(R.id.ladb_busy)
        hostInput = requireViewById(R.id.et_ladb_host)
        pairingPortInput = requireViewById(R.id.et_pairing_port)
        connectPortInput = requireViewById(R.id.et_connect_port)
        btnCheckAndConnect = requireViewById(R.id.btn_check_and_connect)
        checkConnectProgress = requireViewById(R.id.check_connect_progress)
        tvManualConnectStatus = requireViewById(R.id.tv_manual_connect_status)
        tvAdbCommand = requireViewById(R.id.tv_adb_command)
        tvLog = requireViewById(R.id.tv_ladb_log)
        logScroll = requireViewById(R.id.ladb_log_scroll)
        hostInput.setText(ladbManager.host() ?: localIp)
        ladbManager.pairingPort().takeIf { it > 0 }?.let { pairingPortInput.setText(it.toString()) }
        ladbManager.port().takeIf { it > 0 }?.let { connectPortInput.setText(it.toString()) }
        requireViewById<MaterialToolbar>(R.id.ladb_toolbar)
            .setOnMenuItemClickListener(ActionDispatcher(0, getSharedPreferences("ShizuWallPrefs", MODE_PRIVATE), this)::onMenuItemClick)

        val btnPair = requireViewById<Button>(R.id.btn_pair)
        val btnConnect = requireViewById<Button>(R.id.btn_connect)
        val btnStartDaemon = requireViewById<Button>(R.id.btn_start_daemon)
        actionButtons = listOf(btnPair, btnCheckAndConnect, btnConnect, btnStartDaemon)
        btnPair.setOnClickListener { savePairing() }
        btnCheckAndConnect.setOnClickListener {
            lifecycleScope.launch { ManualConnectCoroutine().connect(this@LadbSetupActivity, enteredHost(), connectPortInput.text.toString().toIntOrNull()) }
        }
        btnConnect.setOnClickListener { LadbSetupTask(this, 1).run() }
        btnStartDaemon.setOnClickListener { lifecycleScope.launch { unnamed.startDaemon(this@LadbSetupActivity) } }
        requireViewById<Button>(R.id.btn_ladb_done).setOnClickListener { LadbSetupTask(this, 2).run() }

        lifecycleScope.launch { LadbSetupCoroutine(7, this@LadbSetupActivity).run() }
        lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.STARTED) { LadbSetupCoroutine(1, this@LadbSetupActivity).run() } }
        updateStatus()
    }

    override fun onStart() {
        super.onStart()
        runCatching { nsdManager?.discoverServices(CONNECT_SERVICE, NsdManager.PROTOCOL_DNS_SD, discovery) }
    }

    override fun onStop() {
        runCatching { nsdManager?.stopServiceDiscovery(discovery) }
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        rootView.post(LadbSetupTask(this, 0))
    }

    private fun enteredHost() = hostInput.text.toString().trim()

    /** Saves the host and pairing port, then asks for the code in a notification (SaveConfigCoroutine). */
    private fun savePairing() {
        val port = pairingPortInput.text.toString().toIntOrNull() ?: -1
        lifecycleScope.launch {
            val saved = ladbManager.savePairingConfig(enteredHost(), port)
            @Suppress("UNCHECKED_CAST")
            coroutineScope(SaveConfigCoroutine(this@LadbSetupActivity, saved, null) as suspend CoroutineScope.() -> Unit)
        }
    }

    /**
     * The notification that takes the pairing code: the device's pairing dialog must stay open
     * while the code is typed, so the code goes into the notification's reply field.
     */
    fun showPairingCodeNotification() {
        val host = ladbManager.host() ?: return
        val port = ladbManager.pairingPort()
        ladbManager.pendingPairing.set(host to port)
        val reply = PendingIntent.getBroadcast(
            this, 0, Intent(this, LadbPairingCodeReceiver::class.java).setPackage(packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        )
        val input = RemoteInput.Builder(LadbPairingCodeReceiver.KEY_PAIRING_CODE).setLabel(getString(R.string.ladb_pairing_code_hint)).build()
        val action = NotificationCompat.Action.Builder(R.drawable.wifi_off_24px, getString(R.string.ladb_pairing_reply), reply)
            .addRemoteInput(input).build()
        LadbPairingCodeReceiver.notificationManager(this).notify(
            LadbPairingCodeReceiver.NOTIFICATION_ID,
            NotificationCompat.Builder(this, LadbPairingCodeReceiver.CHANNEL_ID).setSmallIcon(R.drawable.wifi_off_24px)
                .setContentTitle(getString(R.string.ladb_pairing_notification_title))
                .setContentText(getString(R.string.ladb_pairing_notification_text, host, port))
                .addAction(action).build(),
        )
    }

    fun appendLog(line: String) {
        tvLog.append(line + "\n")
        logScroll.post(DelegatingRunnable(13, logScroll))
    }

    fun updateStatus() {
        val state = resources.getStringArray(R.array.ladb_states)[ladbManager.connectionState().ordinal]
        val daemon = getString(if (isDaemonRunning) R.string.ladb_daemon_running else R.string.ladb_daemon_stopped)
        tvStatus.text = getString(R.string.ladb_status, state, daemon)
    }

    fun setBusy(busy: Boolean) {
        busyProgress.visibility = if (busy) View.VISIBLE else View.GONE
        actionButtons.forEach { it.isEnabled = !busy }
    }

    /** Runs [action] while the screen shows itself busy, then refreshes the status (BackgroundCoroutine case 5). */
    fun runAction(action: LadbAction) {
        lifecycleScope.launch { BackgroundCoroutine(this@LadbSetupActivity, action, 5).invoke(null) }
    }

    fun showLadbErrorDialog(title: String, message: String) {
        MaterialAlertDialogBuilder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    /** Connects to the saved address, or to a detected port found open, and starts the daemon. */
    fun performConnection() {
        lifecycleScope.launch { PerformConnectionCoroutine(this@LadbSetupActivity).run() }
    }

    /** Saves [host]:[port] as the connect address, connects, and starts the daemon once connected. */
    suspend fun connectAndLaunch(host: String, port: Int) {
        ladbManager.saveConnectConfig(host, port)
        appendLog(getString(R.string.log_connecting_to, host, port))
        connectLadbSetup(this, host, port)
    }

    fun onConnectionResult(connected: Boolean) {
        updateStatus()
        if (!connected) {
            val error = ladbManager.lastError()?.takeIf { it.isNotBlank() } ?: getString(R.string.ladb_connection_failed_help)
            appendLog(getString(R.string.log_connection_failed, error))
            showLadbErrorDialog(getString(R.string.ladb_error_title), error)
        } else if (isDaemonRunning) {
            appendLog(getString(R.string.log_connection_success))
            appendLog(getString(R.string.log_daemon_running_skipping))
        } else {
            appendLog(getString(R.string.log_connection_success))
            lifecycleScope.launch { startDaemon() }
        }
    }

    suspend fun startDaemon() {
        appendLog(getString(R.string.log_starting_daemon))
        setBusy(true)
        isDaemonRunning = try {
            daemonManager.startDaemon()
        } finally {
            setBusy(false)
        }
        appendLog(getString(if (isDaemonRunning) R.string.log_daemon_started else R.string.log_daemon_start_failed))
        updateStatus()
    }

    /**
     * Stops the daemon: through wireless ADB when connected, else through the daemon's own shell;
     * then checks that it has gone (BackgroundCoroutine case 4).
     */
    suspend fun killDaemon() {
        if (ladbManager.connectionState() == ConnectionState.CONNECTED) {
            ladbManager.runShellCommand(DaemonManager.KILL_COMMAND)
        } else {
            daemonManager.sendCommand(DaemonManager.KILL_COMMAND)
        }
        BackgroundCoroutine(this, 4).invoke(null)
    }

    /** The first of [candidates] on [host] that accepts a connection, or -1. */
    suspend fun firstOpenPort(host: String, candidates: List<Int>): Int =
        candidates.firstOrNull { LadbConnectionProber.isReachable(host, it) } ?: -1

    /** Finds the open one of the connect ports detected for [host] and saves it as the connect address. */
    suspend fun scanAndSaveConnectPort(host: String): Int? {
        val candidates = synchronized(detectedConnectPorts) { detectedConnectPorts.filter { it.first == host }.map { it.second } }
        val port = firstOpenPort(host, candidates).takeIf { it > 0 } ?: return null
        return port.takeIf { ladbManager.saveConnectConfig(host, port) }
    }

    companion object {
        /** The service type under which wireless debugging announces its connect port. */
        private const val CONNECT_SERVICE = "_adb-tls-connect._tcp"

        /** Checks the connection, reconnecting with the saved address, and shows the state. */
        @JvmStatic
        fun refreshSetupState(activity: LadbSetupActivity) {
            activity.lifecycleScope.launch {
                LadbSetupCoroutine(0, activity).run()
                activity.isDaemonRunning = withContext(Dispatchers.IO) { activity.daemonManager.isDaemonRunning() }
                activity.updateStatus()
            }
        }

        @JvmStatic
        fun continueSetup(activity: LadbSetupActivity) = activity.performConnection()

        @JvmStatic
        fun finishSetup(activity: LadbSetupActivity) {
            activity.setResult(if (activity.isDaemonRunning) RESULT_OK else RESULT_CANCELED)
            activity.finish()
        }

        @JvmStatic
        fun scrollToBottom(scrollView: NestedScrollView) {
            scrollView.fullScroll(View.FOCUS_DOWN)
        }

        /**
         * The menu: ping, restart or stop the daemon, unpair. Unpairing asks first, and so does
         * stopping the daemon while the firewall is on in LADB mode ([prefs]), as it then cannot change.
         */
        @JvmStatic
        fun handleMenuItemClick(prefs: SharedPreferences, activity: LadbSetupActivity, item: MenuItem): Boolean {
            val action = when (item.itemId) {
                R.id.action_ping_daemon -> LadbAction { LadbSetupCoroutine(6, activity).run() }
                R.id.action_restart_daemon -> LadbAction { activity.isDaemonRunning = LadbSetupCoroutine(2, activity).run() == true }
                R.id.action_kill_daemon -> LadbAction { activity.killDaemon() }
                R.id.action_unpair -> LadbAction { LadbSetupCoroutine(4, activity).run() }
                else -> return false
            }
            val firewallNeedsDaemon = prefs.getBoolean("firewall_enabled", false) && prefs.getString("working_mode", null) == "LADB"
            val question = when {
                item.itemId == R.id.action_unpair -> R.string.ladb_confirm_unpair
                item.itemId == R.id.action_kill_daemon && firewallNeedsDaemon -> R.string.ladb_confirm_kill
                else -> {
                    activity.runAction(action)
                    return true
                }
            }
            val pending = PendingAction { activity.runAction(action) }
            MaterialAlertDialogBuilder(activity).setMessage(question)
                .setPositiveButton(android.R.string.ok, DialogClickListener(4, activity, pending))
                .setNegativeButton(android.R.string.cancel, null).show()
            return true
        }

        /** A confirmation's answer: yes runs the held action. */
        @JvmStatic
        fun onConfirmDialogClick(activity: LadbSetupActivity, action: PendingAction, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) action.invoke()
        }
    }
}
