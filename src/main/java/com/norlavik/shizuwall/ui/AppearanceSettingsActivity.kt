package com.norlavik.shizuwall.ui

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.norlavik.shizuwall.R
import unnamed.AppearanceTask
import unnamed.ClickDispatcher
import unnamed.DelegatingRunnable
import unnamed.DialogClickListener

/**
 * The appearance: the system's, the light or the dark theme, stored in pref [KEY_NIGHT_MODE] and
 * applied at once and at each start of the app ([applyNightMode]).
 */
class AppearanceSettingsActivity : BaseActivity() {
    lateinit var sharedPreferences: SharedPreferences
    lateinit var themeSummary: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appearance_settings)
        sharedPreferences = getSharedPreferences("ShizuWallPrefs", MODE_PRIVATE)
        requireViewById<MaterialToolbar>(R.id.appearance_toolbar).setNavigationOnClickListener(ClickDispatcher(2, this))
        themeSummary = requireViewById(R.id.appearance_theme_summary)
        showTheme()
        requireViewById<View>(R.id.appearance_theme).setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.appearance_theme)
                .setSingleChoiceItems(R.array.night_mode_names, NIGHT_MODES.indexOf(nightMode(this)), DialogClickListener(0, NIGHT_MODES, this))
                .show()
        }
    }

    fun showTheme() {
        themeSummary.text = resources.getStringArray(R.array.night_mode_names)[NIGHT_MODES.indexOf(nightMode(this))]
    }

    companion object {
        /** Pref: the AppCompatDelegate night mode the app shows. */
        const val KEY_NIGHT_MODE = "night_mode"

        /** The choices, in the order of R.array.night_mode_names. */
        val NIGHT_MODES = listOf(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES)

        fun nightMode(context: Context): Int =
            context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE).getInt(KEY_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

        /** Shows the app in the stored theme (the app's start, and each change). */
        @JvmStatic
        fun applyNightMode(context: Context) = AppCompatDelegate.setDefaultNightMode(nightMode(context))

        /** The theme dialog's choice: stored, then applied once the dialog has closed. */
        @JvmStatic
        fun onChoiceDialogClick(modes: List<*>, activity: AppearanceSettingsActivity, dialog: DialogInterface, which: Int) {
            activity.sharedPreferences.edit().putInt(KEY_NIGHT_MODE, modes[which] as Int).apply()
            dialog.dismiss()
            activity.themeSummary.post(DelegatingRunnable(3, AppearanceTask(activity)))
        }

        @JvmStatic
        fun runPostedAppearanceAction(task: AppearanceTask) {
            task.activity.showTheme()
            applyNightMode(task.activity)
        }
    }
}
