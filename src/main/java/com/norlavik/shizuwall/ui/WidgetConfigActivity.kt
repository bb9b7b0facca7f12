package com.norlavik.shizuwall.ui

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.norlavik.shizuwall.R
import unnamed.Profile
import unnamed.ProfileStore

/**
 * The configuration screen of a home-screen widget: its title and subtitle, a preview of the
 * widget, the saved profiles to pick from when the widget shows one, and a button that hands the
 * choice to [onConfirm] and places the widget. Leaving without it cancels the widget.
 */
abstract class WidgetConfigActivity : BaseActivity() {
    abstract val picksProfile: Boolean
    abstract val previewLayoutRes: Int
    abstract val subtitleRes: Int
    abstract val titleRes: Int

    /** The widget being configured, from the launcher's intent. */
    var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
        private set

    /** Called with the picked profile (null when none) before the widget is placed. */
    abstract fun onConfirm(profile: Profile?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val result = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_CANCELED, result)
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        setContentView(R.layout.activity_widget_config)
        requireViewById<TextView>(R.id.widget_config_title).setText(titleRes)
        requireViewById<TextView>(R.id.widget_config_subtitle).setText(subtitleRes)
        layoutInflater.inflate(previewLayoutRes, requireViewById<FrameLayout>(R.id.widget_config_preview))
        val group = requireViewById<RadioGroup>(R.id.widget_config_profiles)
        val profiles = if (picksProfile) ProfileStore.list(this) else emptyList()
        profiles.forEachIndexed { i, profile ->
            group.addView(RadioButton(this).apply { id = View.generateViewId(); text = profile.name; isChecked = i == 0 })
        }
        requireViewById<View>(R.id.widget_config_confirm).setOnClickListener {
            onConfirm(profiles.getOrNull(group.indexOfChild(group.findViewById(group.checkedRadioButtonId))))
            setResult(RESULT_OK, result)
            finish()
        }
    }
}
