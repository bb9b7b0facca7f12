package unnamed

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.ui.MainActivity
import java.util.UUID

/**
 * The main screen's profile sheet: the saved profiles with their icons, the active one marked. A
 * tap applies a profile, a long press renames it, changes its icon or deletes it, and the button
 * below saves the current selection as a new profile.
 */
class ProfilesBottomSheet(@JvmField val activity: MainActivity) {
    @JvmField
    val context: Context = activity

    /** The sheet that owns the dialogs opened from it (this one); their callbacks reach the screen through it. */
    @JvmField
    val owner: ProfilesBottomSheet = this

    private val view: View = activity.layoutInflater.inflate(R.layout.sheet_profiles, null)
    private val list: LinearLayout = view.requireViewById(R.id.profile_list)
    private val scroll: ScrollView = view.requireViewById(R.id.profile_scroll)
    private val dialog = BottomSheetDialog(activity).apply { setContentView(view) }
    private var activeId: String? = ProfileStore.activeId(activity)

    init {
        view.requireViewById<View>(R.id.profile_save_current).setOnClickListener(ClickDispatcher(8, this))
        refresh(false)
    }

    fun show() = dialog.show()

    /** Lists the stored profiles again; [scrollToEnd] shows the last one (a profile just saved). */
    fun refresh(scrollToEnd: Boolean) {
        list.removeAllViews()
        val profiles = ProfileStore.list(context)
        view.requireViewById<View>(R.id.profile_empty).visibility = if (profiles.isEmpty()) View.VISIBLE else View.GONE
        for (profile in profiles) {
            val row = activity.layoutInflater.inflate(R.layout.item_profile, list, false)
            row.requireViewById<ImageView>(R.id.profile_icon).setImageResource(PiconCatalog.getIconResource(profile.icon))
            row.requireViewById<TextView>(R.id.profile_name).text = profile.name
            row.requireViewById<View>(R.id.profile_active).visibility = if (profile.id == activeId) View.VISIBLE else View.GONE
            row.setOnClickListener { activity.applyProfile(profile) }
            row.setOnLongClickListener { showActions(profile); true }
            list.addView(row)
        }
        if (scrollToEnd) scroll.post { scroll.fullScroll(View.FOCUS_DOWN) }
    }

    /** Marks the profile [id] as the applied one. */
    fun updateActiveProfile(id: String) {
        activeId = id
        refresh(false)
    }

    /** A dialog asking for a text, [text] filled in; a non-blank answer goes to [callback]. */
    fun showInputDialog(title: String, text: String, button: String, callback: ValueCallback) {
        val input = EditText(context).apply { id = android.R.id.edit; setText(text); setSingleLine() }
        MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setView(input)
            .setPositiveButton(button) { _, _ -> if (input.text.isNotBlank()) callback.apply(input.text.toString()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Saves the screen's selection, firewall mode, per-app modes and system-app view as profile [name]. */
    fun saveCurrent(name: String) {
        val prefs = activity.sharedPreferences
        ProfileStore.save(
            context,
            Profile(
                UUID.randomUUID().toString(), name.trim(), activity.loadSelectedApps(), activity.firewallMode.name,
                prefs.getString("app_modes_json", "{}"), prefs.getBoolean(MainActivity.KEY_SHOW_SYSTEM_APPS, false),
                System.currentTimeMillis(), "shield", 0,
            ),
        )
        refresh(true)
    }

    private fun showActions(profile: Profile) {
        val items = arrayOf<CharSequence>(
            context.getString(R.string.profile_rename),
            context.getString(R.string.profile_change_icon),
            context.getString(R.string.profile_delete),
        )
        MaterialAlertDialogBuilder(context)
            .setTitle(profile.name)
            .setItems(items) { _, which ->
                when (which) {
                    0 -> showInputDialog(items[0].toString(), profile.name, context.getString(R.string.profile_save), ProfileFieldCallback(0, this, profile))
                    1 -> ProfileDialog(this, ProfileFieldCallback(1, this, profile))
                    else -> {
                        ProfileStore.delete(context, profile.id)
                        refresh(false)
                        activity.updateProfileButtonIcon()
                    }
                }
            }
            .show()
    }
}
