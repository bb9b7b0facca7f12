package com.norlavik.shizuwall.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.materialswitch.MaterialSwitch
import com.norlavik.shizuwall.R
import kotlinx.coroutines.launch
import unnamed.BackgroundCoroutine
import unnamed.ClickDispatcher
import unnamed.UpdateChecker

/**
 * The settings, opened from the main screen: the screens of the firewall mode, the working mode,
 * the appearance, the notifications and the app lock; the update check at start, and a button
 * that looks for an update now.
 */
class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val prefs = getSharedPreferences("ShizuWallPrefs", MODE_PRIVATE)
        UpdateChecker.init(this)
        requireViewById<MaterialToolbar>(R.id.settings_toolbar).setNavigationOnClickListener(ClickDispatcher(2, this))
        val screens = mapOf(
            R.id.settings_firewall to Intent(this, FirewallSettingsActivity::class.java),
            R.id.settings_backend to Intent(this, BackendSettingsActivity::class.java),
            R.id.settings_appearance to Intent(this, AppearanceSettingsActivity::class.java),
            R.id.settings_notifications to Intent(this, NotificationsSettingsActivity::class.java),
            R.id.settings_app_lock to Intent(this, AppLockActivity::class.java).putExtra(AppLockActivity.EXTRA_SET_PIN, true),
        )
        for ((row, intent) in screens) requireViewById<View>(row).setOnClickListener { startActivity(intent) }
        val autoUpdate = requireViewById<MaterialSwitch>(R.id.settings_auto_update_switch)
        autoUpdate.isChecked = prefs.getBoolean(UpdateChecker.KEY_AUTO_UPDATE_CHECK, true)
        autoUpdate.setOnCheckedChangeListener { _, checked -> prefs.edit().putBoolean(UpdateChecker.KEY_AUTO_UPDATE_CHECK, checked).apply() }
        requireViewById<View>(R.id.settings_auto_update).setOnClickListener(ClickDispatcher(9, autoUpdate))
        requireViewById<View>(R.id.settings_check_update).setOnClickListener { button ->
            // BackgroundCoroutine case 11 looks for an update and enables the button again.
            button.isEnabled = false
            lifecycleScope.launch { BackgroundCoroutine(this@SettingsActivity, button, 11).invoke(this) }
        }
    }

    companion object {
        /** A settings row was clicked: its switch changes. */
        @JvmStatic
        fun toggleMaterialSwitchOnClick(switch: MaterialSwitch, view: View) = BaseActivity.toggleSwitchOnClick(switch, view)
    }
}
