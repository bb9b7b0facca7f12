package com.norlavik.shizuwall.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.norlavik.shizuwall.R
import unnamed.DialogClickListener

/** The base of the app's screens. */
open class BaseActivity : AppCompatActivity() {
    /** A question with a "don't ask again" box; both answers go to DialogClickListener [kind] with the box and this screen. */
    fun showConfirmDialog(message: Int, kind: Int) {
        val checkBox = CheckBox(this).apply { id = android.R.id.checkbox; setText(R.string.dont_ask_again) }
        val listener = DialogClickListener(kind, checkBox, this)
        MaterialAlertDialogBuilder(this).setMessage(message).setView(checkBox).setCancelable(false)
            .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).show()
    }

    companion object {
        /** The up button of a screen's toolbar: the screen closes. */
        @JvmStatic
        fun onToolbarUpClick(activity: BaseActivity, view: View) {
            activity.finish()
        }

        /** A settings row was clicked: its switch changes. */
        @JvmStatic
        fun toggleSwitchOnClick(switch: SwitchCompat, view: View) {
            switch.toggle()
        }

        /** Posted as the main screen opens: with an app-lock PIN set and the app still locked, the lock screen comes first. */
        @JvmStatic
        fun showAppLockIfNeeded(activity: BaseActivity) {
            val prefs = activity.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
            if (!AppLockActivity.unlocked && !prefs.getString(AppLockActivity.KEY_PIN, null).isNullOrEmpty()) {
                activity.startActivity(Intent(activity, AppLockActivity::class.java))
            }
        }
    }
}
