/*
 * Builds the firewall settings screen from the stored prefs and writes each change back to them. A
 * mode radio passes through onFirewallOptionChecked, sometimes the confirmation dialog, then
 * applyMode, which hands the change to setFirewallMode in a coroutine; onFirewallModeApplied then
 * repairs the radio state. The delay dialog and the switches each save their own pref directly.
 * onCreate assigns sharedPreferences before any listener is attached, because every handler reads
 * it.
 */
package com.norlavik.shizuwall.ui

import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.materialswitch.MaterialSwitch
import com.norlavik.shizuwall.R
import kotlinx.coroutines.launch
import unnamed.ClickDispatcher
import unnamed.DialogClickListener
import unnamed.FirewallController
import unnamed.FirewallMode
import unnamed.FirewallSwitchListener
import unnamed.RadioCheckListener
import unnamed.setFirewallMode

/**
 * The firewall's settings: its mode (setFirewallMode; refused while the firewall is on, and
 * whitelist mode asks first), the screen-lock mode's delay, and five switches of how the firewall
 * behaves ([SWITCHES]).
 */
class FirewallSettingsActivity : BaseActivity() {
    lateinit var sharedPreferences: SharedPreferences
    lateinit var modeGroup: RadioGroup
    lateinit var delayText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firewall_settings)
        sharedPreferences = getSharedPreferences("ShizuWallPrefs", MODE_PRIVATE)
        requireViewById<MaterialToolbar>(R.id.firewall_settings_toolbar).setNavigationOnClickListener(ClickDispatcher(2, this))
        modeGroup = requireViewById(R.id.firewall_mode_group)
        val names = resources.getStringArray(R.array.firewall_mode_names)
        // Button ids are MODE_ID plus the ordinal, so with MODE_ID 1 the third mode gets id 3. The
        // names array is indexed by ordinal and needs at least one entry per FirewallMode.
        for (mode in FirewallMode.entries) modeGroup.addView(RadioButton(this).apply { id = MODE_ID + mode.ordinal; text = names[mode.ordinal] })
        // The stored mode is checked before the listener is attached, so this first check does not
        // reach onFirewallOptionChecked.
        showStoredMode()
        modeGroup.setOnCheckedChangeListener(RadioCheckListener(this, 1))
        delayText = requireViewById(R.id.screen_lock_delay)
        showDelay()
        delayText.setOnClickListener {
            // The picker's range of 2 to 10 matches delaySeconds' coerceIn, so the value given to
            // it is always within bounds.
            val picker = NumberPicker(this).apply { minValue = 2; maxValue = 10; value = delaySeconds() }
            MaterialAlertDialogBuilder(this).setTitle(R.string.screen_lock_delay_title).setView(picker)
                .setPositiveButton(android.R.string.ok, DialogClickListener(2, this, picker))
                .setNegativeButton(android.R.string.cancel, null).show()
        }
        // A switch's index in SWITCHES is its kind; the handlers below pass the same index to
        // saveSwitch, so the list order and the handlers must stay aligned.
        for ((kind, entry) in SWITCHES.withIndex()) {
            val switch = requireViewById<MaterialSwitch>(entry.first)
            // isChecked is set before the listener exists, so loading a switch does not write its
            // pref back.
            switch.isChecked = sharedPreferences.getBoolean(entry.second, false)
            switch.setOnCheckedChangeListener(FirewallSwitchListener(this, kind))
        }
    }

    fun showStoredMode() = modeGroup.check(MODE_ID + FirewallController.firewallMode(sharedPreferences).ordinal)

    /**
     * A stored value outside the range is clamped to the nearest bound (15 shows as 10, 0 as 2). A
     * missing value gives 2.
     */
    fun delaySeconds() = sharedPreferences.getInt("screen_lock_delay_seconds", 2).coerceIn(2, 10)

    fun showDelay() {
        delayText.text = getString(R.string.screen_lock_delay, delaySeconds())
    }

    fun applyMode(mode: FirewallMode) {
        // The coroutine belongs to this screen's lifecycleScope and is cancelled if the screen is
        // destroyed first.
        lifecycleScope.launch { setFirewallMode(this@FirewallSettingsActivity, mode) }
    }

    /** setFirewallMode's report: a mode refused while the firewall was on goes back to the stored one. */
    fun onFirewallModeApplied(wasEnabled: Boolean, mode: FirewallMode) {
        // Re-checking the stored button fires the radio listener again, but it returns early
        // because that mode equals the stored one.
        if (wasEnabled) showStoredMode()
    }

    private fun saveSwitch(kind: Int, checked: Boolean) {
        // kind must be 0 to 4; SWITCHES[kind] throws for any other value.
        sharedPreferences.edit().putBoolean(SWITCHES[kind].second, checked).apply()
    }

    companion object {
        /** The radio buttons' ids: this plus the mode's ordinal. */
        private const val MODE_ID = 1

        /** Pref: the whitelist confirmation is not shown again. */
        const val KEY_SKIP_WHITELIST_CONFIRM = "skip_whitelist_confirm"

        /** The switches (FirewallSwitchListener kinds 0 to 4) and the prefs they set. */
        val SWITCHES = listOf(
            R.id.switch_skip_error_dialog to "skip_error_dialog",
            R.id.switch_keep_error_apps_selected to "keep_error_apps_selected",
            R.id.switch_auto_enable_on_profile to "auto_enable_on_profile_activate",
            R.id.switch_floating_button to "floating_button_enabled",
            R.id.switch_move_selected_top to MainActivity.KEY_MOVE_SELECTED_TOP,
        )

        @JvmStatic
        fun onFirewallOptionChecked(activity: FirewallSettingsActivity, group: RadioGroup, checkedId: Int) {
            // checkedId is the button id minus MODE_ID, which gives the ordinal. A cleared group
            // reports -1, which becomes -2, and getOrNull makes that a quiet return.
            val mode = FirewallMode.entries.getOrNull(checkedId - MODE_ID) ?: return
            // Returning early for the stored mode stops a restored radio state from re-applying,
            // or from asking for confirmation again.
            if (mode == FirewallController.firewallMode(activity.sharedPreferences)) return
            // Until the dialog is answered, the radio shows whitelist while the stored mode stays
            // unchanged.
            if (mode == FirewallMode.WHITELIST && !activity.sharedPreferences.getBoolean(KEY_SKIP_WHITELIST_CONFIRM, false)) {
                activity.showConfirmDialog(R.string.whitelist_confirm, 3)
            } else {
                activity.applyMode(mode)
            }
        }

        /** The whitelist confirmation's answer; the box stops it from being asked again. */
        @JvmStatic
        fun onConfirmDialogClick(checkBox: CheckBox, activity: FirewallSettingsActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // Cancel moves the radio back to the stored mode; its listener then exits at the
            // stored-mode check.
            if (which != DialogInterface.BUTTON_POSITIVE) return activity.showStoredMode()
            // The "don't ask again" box counts only when the answer is positive.
            if (checkBox.isChecked) activity.sharedPreferences.edit().putBoolean(KEY_SKIP_WHITELIST_CONFIRM, true).apply()
            activity.applyMode(FirewallMode.WHITELIST)
        }

        /** The screen-lock delay dialog's OK: the seconds ScreenLockMonitorJob waits. */
        @JvmStatic
        fun onNumberDialogClick(activity: FirewallSettingsActivity, picker: NumberPicker, dialog: DialogInterface, which: Int) {
            // Only the OK button has this listener, so no check on which is needed.
            activity.sharedPreferences.edit().putInt("screen_lock_delay_seconds", picker.value).apply()
            activity.showDelay()
        }

        /**
         * Each switch handler saves to the pref at its own index in SWITCHES, 0 through 4.
         */
        @JvmStatic
        fun onSkipErrorDialogChanged(activity: FirewallSettingsActivity, button: CompoundButton, checked: Boolean) = activity.saveSwitch(0, checked)

        @JvmStatic
        fun onKeepErrorAppsSelectedChanged(activity: FirewallSettingsActivity, button: CompoundButton, checked: Boolean) = activity.saveSwitch(1, checked)

        @JvmStatic
        fun onAutoEnableOnProfileChanged(activity: FirewallSettingsActivity, button: CompoundButton, checked: Boolean) = activity.saveSwitch(2, checked)

        @JvmStatic
        fun onFloatingButtonChanged(activity: FirewallSettingsActivity, button: CompoundButton, checked: Boolean) = activity.saveSwitch(3, checked)

        @JvmStatic
        fun onMoveSelectedTopChanged(activity: FirewallSettingsActivity, button: CompoundButton, checked: Boolean) = activity.saveSwitch(4, checked)
    }
}
