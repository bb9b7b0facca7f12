package com.norlavik.shizuwall.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.PixelFormat
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import com.norlavik.shizuwall.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.FirewallController
import unnamed.PrefsChangeListener
import unnamed.syncFloatingButton

/**
 * The floating firewall button over other apps, while pref floating_button_enabled is on: it shows
 * whether the firewall is on, and a tap turns it on or off through the working mode.
 */
class FloatingButtonService : Service() {
    lateinit var sharedPreferences: SharedPreferences
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val prefsListener = PrefsChangeListener(1, this)
    var button: Button? = null

    override fun onCreate() {
        super.onCreate()
        sharedPreferences = getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        val view = Button(this).apply { setOnClickListener { onButtonClick() } }
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT,
        ).apply { gravity = Gravity.END or Gravity.CENTER_VERTICAL }
        getSystemService(WindowManager::class.java)?.addView(view, params)
        button = view
        sharedPreferences.registerOnSharedPreferenceChangeListener(prefsListener)
        updateFabAppearance()
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!sharedPreferences.getBoolean("floating_button_enabled", false)) stopSelf()
        return START_STICKY
    }

    /** The tap: the firewall goes to the other state (syncFloatingButton). */
    fun onButtonClick() {
        val enable = !FirewallController.isFirewallEnabled(sharedPreferences)
        scope.launch { syncFloatingButton(this@FloatingButtonService, enable) }
    }

    /** The button's word and colour follow the firewall's state. */
    fun updateFabAppearance() {
        val on = FirewallController.isFirewallEnabled(sharedPreferences)
        button?.text = getString(if (on) R.string.firewall_on else R.string.firewall_off)
        button?.backgroundTintList = ColorStateList.valueOf(
            getColor(if (on) android.R.color.holo_green_dark else android.R.color.darker_gray)
        )
    }

    override fun onDestroy() {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(prefsListener)
        button?.let { getSystemService(WindowManager::class.java)?.removeView(it) }
        button = null
        scope.cancel()
        instance = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** The running service, for the background syncs that redraw its button (BackgroundSync). */
        @Volatile
        var instance: FloatingButtonService? = null

        /** Started only when overlays are permitted. */
        @JvmStatic
        fun start(context: Context) {
            if (Settings.canDrawOverlays(context)) {
                context.startService(Intent(context, FloatingButtonService::class.java))
            }
        }
    }
}
