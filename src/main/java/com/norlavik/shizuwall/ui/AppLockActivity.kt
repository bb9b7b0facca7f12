package com.norlavik.shizuwall.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import com.norlavik.shizuwall.R
import unnamed.ClickDispatcher
import unnamed.DelegatingRunnable
import unnamed.ViewActionRunnable

/**
 * The app lock's PIN screen. Opened from the settings with [EXTRA_SET_PIN], it stores the PIN
 * typed (an empty one turns the lock off). Otherwise it stands in front of the main screen until
 * the stored PIN is typed; back then closes the app.
 */
class AppLockActivity : BaseActivity() {
    lateinit var pinInput: EditText
    lateinit var errorText: TextView
    var settingPin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_lock)
        settingPin = intent.getBooleanExtra(EXTRA_SET_PIN, false)
        pinInput = requireViewById(R.id.app_lock_pin)
        errorText = requireViewById(R.id.app_lock_error)
        requireViewById<TextView>(R.id.app_lock_title).setText(if (settingPin) R.string.app_lock_set_title else R.string.app_lock_enter_title)
        requireViewById<View>(R.id.app_lock_confirm).setOnClickListener(ClickDispatcher(0, this))
        if (!settingPin) onBackPressedDispatcher.addCallback(this) { finishAffinity() }
        pinInput.post(ViewActionRunnable(pinInput, 0))
    }

    companion object {
        /** Pref: the app lock's PIN; none or empty means no lock. */
        const val KEY_PIN = "app_lock_pin"

        /** Intent extra: the screen sets the PIN instead of asking for it. */
        const val EXTRA_SET_PIN = "set_pin"

        /** Whether the PIN was typed (or set) since the app started. */
        @JvmStatic
        var unlocked = false

        /** The confirm button: stores the PIN, or checks it against the stored one. */
        @JvmStatic
        fun handleAppLockClick(activity: AppLockActivity, view: View) {
            val prefs = activity.getSharedPreferences("ShizuWallPrefs", MODE_PRIVATE)
            val pin = activity.pinInput.text.toString()
            if (activity.settingPin) {
                prefs.edit().putString(KEY_PIN, pin).apply()
                unlocked = true
                Toast.makeText(activity, if (pin.isEmpty()) R.string.app_lock_off else R.string.app_lock_on, Toast.LENGTH_SHORT).show()
                activity.finish()
            } else if (pin == prefs.getString(KEY_PIN, null)) {
                unlocked = true
                activity.finish()
            } else {
                activity.errorText.setText(R.string.app_lock_wrong_pin)
                activity.pinInput.post(DelegatingRunnable(2, activity))
            }
        }

        /** After a wrong PIN: the field empties for the next try. */
        @JvmStatic
        fun runPostedAction(activity: AppLockActivity) {
            activity.pinInput.text.clear()
        }

        @JvmStatic
        fun showKeyboard(view: View) = MainActivity.showKeyboard(view)
    }
}
