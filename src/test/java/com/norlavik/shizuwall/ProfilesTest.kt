/*
 * Drives the profile features through the UI under Robolectric: saving the current selection as a
 * profile from the main screen's profile sheet and applying it back, renaming a profile and
 * changing its icon from a long-press menu, and a home-screen widget bound to one profile. Each
 * test seeds the three installed apps and the shared prefs, opens MainActivity or the widget
 * config screen, and clicks views. It then checks ProfileStore, the prefs keys and the visible
 * rows. Typed answers go through answer(), which idles the main looper so the work behind the
 * positive button lands before the asserts.
 */
package com.norlavik.shizuwall

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.norlavik.shizuwall.ui.MainActivity
import com.norlavik.shizuwall.ui.ProfileWidgetConfigActivity
import com.norlavik.shizuwall.widgets.ProfileWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AppFilter
import unnamed.FirewallMode
import unnamed.PiconCatalog
import unnamed.Profile
import unnamed.ProfileStore

@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    /**
     * Assigned only by openSheet(), so any test that reads it must call openSheet() first; reading
     * a lateinit before assignment throws.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Drops the cached app list so the apps installed next are seen instead of a list kept
        // from an earlier test.
        AppFilter.cachedApps = null
        installApps("com.example.chat", "com.example.game", "com.example.maps")
    }

    /**
     * Runs MainActivity through setup and polls until the adapter holds all three installed apps,
     * since it may fill after setup. It then taps the profile button and returns the root view of
     * the dialog that shows, so rows can be found in it.
     */
    private fun openSheet(): View {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.appListAdapter.itemCount >= 3 }
        activity.requireViewById<View>(R.id.profile_button).performClick()
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    /**
     * A dialog that is not an androidx AlertDialog fails here with ClassCastException.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Types into the dialog's standard edit field and presses OK; idling afterwards lets posted
     * work update the store and the rows before the caller asserts.
     */
    private fun answer(text: String) {
        latestDialog().findViewById<EditText>(android.R.id.edit)!!.setText(text)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rows(sheet: View) = sheet.requireViewById<LinearLayout>(R.id.profile_list)

    @Test
    fun aSavedProfileRestoresItsSelectionAndFirewallMode() {
        // Two of the three apps plus WHITELIST, so the later restore has to change both the
        // selection and the mode.
        prefs().edit().putStringSet("selected_apps", setOf("com.example.chat", "com.example.game"))
            .putString("firewall_mode", "WHITELIST").commit()
        val sheet = openSheet()
        sheet.requireViewById<View>(R.id.profile_save_current).performClick()
        answer("Work")
        // single() also fails unless exactly one profile was stored.
        val saved = ProfileStore.list(context).single()
        assertEquals("Work", saved.name)
        assertEquals(setOf("com.example.chat", "com.example.game"), saved.packages)

        // Moves the state away from the profile: all three apps selected and DEFAULT in both the
        // field and prefs, so the later asserts pass only if applying the row restores them.
        activity.setAllSelected(true)
        activity.firewallMode = FirewallMode.DEFAULT
        prefs().edit().putString("firewall_mode", "DEFAULT").commit()
        assertEquals(3, activity.loadSelectedApps().size)

        rows(sheet).getChildAt(0).performClick()
        assertEquals(setOf("com.example.chat", "com.example.game"), activity.loadSelectedApps())
        // Checks the adapter's items as well as prefs, so the list on screen must agree with the
        // stored selection.
        assertEquals(listOf("com.example.chat", "com.example.game"), activity.appList.filter { it.isSelected }.map { it.packageName }.sorted())
        assertEquals(FirewallMode.WHITELIST, activity.firewallMode)
        assertEquals("WHITELIST", prefs().getString("firewall_mode", null))
        // The applied profile's row shows its active marker.
        assertEquals(View.VISIBLE, rows(sheet).getChildAt(0).requireViewById<View>(R.id.profile_active).visibility)
    }

    @Test
    fun theSheetRenamesAProfileAndChangesItsIcon() {
        // One stored profile with id p1; its name and icon are what the test reads back later.
        ProfileStore.save(context, Profile("p1", "Home", setOf("com.example.chat"), "DEFAULT", "{}", false, 1L, "shield", 0))
        val sheet = openSheet()
        // Long-press opens a menu; the test expects item 0 to lead to the rename prompt and item 1
        // to the icon picker.
        rows(sheet).getChildAt(0).performLongClick()
        latestDialog().listView.performItemClick(null, 0, 0)
        // Padded with spaces; both the stored and the shown name are expected trimmed to Work.
        answer("  Work  ")
        assertEquals("Work", ProfileStore.findById(context, "p1")!!.name)
        // The row already on screen reflects the rename without reopening the sheet.
        assertEquals("Work", rows(sheet).getChildAt(0).requireViewById<TextView>(R.id.profile_name).text)

        rows(sheet).getChildAt(0).performLongClick()
        latestDialog().listView.performItemClick(null, 1, 0)
        val picker = latestDialog()
        // The grid position is the index of wifi in PiconCatalog.iconNames, so the tap follows the
        // catalog's order.
        picker.findViewById<GridView>(android.R.id.list)!!.performItemClick(null, PiconCatalog.iconNames.indexOf("wifi"), 0)
        assertEquals("wifi", ProfileStore.findById(context, "p1")!!.icon)
        // Changing the icon must keep the earlier rename.
        assertEquals("Work", ProfileStore.findById(context, "p1")!!.name)
        // The picker dismisses itself once a cell is chosen.
        assertFalse(picker.isShowing)
    }

    @Test
    fun theWidgetShowsTheProfileItsConfigScreenChoseAndAppliesItOnTap() {
        // Two profiles, so picking the second radio button (index 1) proves the widget binds to
        // the chosen id p2 and not simply to the first one.
        ProfileStore.save(context, Profile("p1", "Home", emptySet<String>(), "DEFAULT", "{}", false, 1L, "shield", 0))
        ProfileStore.save(context, Profile("p2", "Night", setOf("com.example.game"), "DEFAULT", "{}", false, 2L, "wifi", 0))
        val manager = shadowOf(AppWidgetManager.getInstance(context))
        // Registers a widget with the shadowed AppWidgetManager and returns its id for the config
        // intent.
        val widgetId = manager.createWidget(ProfileWidgetProvider::class.java, R.layout.widget_profile)
        val intent = Intent(context, ProfileWidgetConfigActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        val config = Robolectric.buildActivity(ProfileWidgetConfigActivity::class.java, intent).setup().get()
        val choices = config.requireViewById<RadioGroup>(R.id.widget_config_profiles)
        choices.check(choices.getChildAt(1).id)
        config.requireViewById<View>(R.id.widget_config_confirm).performClick()

        // The choice is stored under a key built from the widget id, for example profile_widget_
        // followed by that number.
        assertEquals("p2", prefs().getString("profile_widget_$widgetId", null))
        // RESULT_OK tells the widget host that configuration finished.
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        val widget = manager.getViewFor(widgetId)
        assertEquals("Night", widget.requireViewById<TextView>(R.id.widget_profile_name).text)
        // A tap on the widget is expected to send a broadcast carrying the profile id; the last
        // broadcast sent is the one checked.
        widget.performClick()
        val sent = shadowOf(context as android.app.Application).broadcastIntents.last()
        assertEquals("shizuwall.PROFILE", sent.action)
        assertEquals("p2", sent.getStringExtra("profile_id"))
    }
}
