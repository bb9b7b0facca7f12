/*
 * Walks the settings screens and checks what each choice leaves in the shared prefs, in the device
 * state folder and in the activities or services it starts. setUp empties the device folder,
 * clears the cached apps and the app lock flag, installs three apps and preselects chat and game.
 * tearDown puts back the process-wide night mode that one test changes. Helpers open an activity
 * through its full lifecycle, press a dialog's OK, check a radio button by index and pop the next
 * started intent. ok() and choose() idle the main looper so posted work finishes before the
 * asserts.
 */
package com.norlavik.shizuwall

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.NumberPicker
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.norlavik.shizuwall.services.AppMonitorService
import com.norlavik.shizuwall.ui.AppLockActivity
import com.norlavik.shizuwall.ui.AppearanceSettingsActivity
import com.norlavik.shizuwall.ui.BackendSettingsActivity
import com.norlavik.shizuwall.ui.FirewallSettingsActivity
import com.norlavik.shizuwall.ui.MainActivity
import com.norlavik.shizuwall.ui.NotificationsSettingsActivity
import com.norlavik.shizuwall.ui.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import unnamed.AppFilter
import unnamed.FirewallController

/** The settings screens, reached as the user reaches them, with their effect on the stored state and the device stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    /**
     * These names match the apps installed in setUp, where chat and game are selected and maps is
     * not.
     */
    private val chat = "com.example.chat"
    private val game = "com.example.game"
    private val maps = "com.example.maps"

    @Before
    fun setUp() {
        resetDevice()
        AppFilter.cachedApps = null
        // A static flag; it is cleared so no test inherits an unlock from another.
        AppLockActivity.unlocked = false
        installApps(chat, game, maps)
        prefs().edit().putStringSet("selected_apps", setOf(chat, game)).apply()
    }

    @After
    fun tearDown() {
        // setDefaultNightMode is process-wide, so the MODE_NIGHT_YES set by the appearance test
        // would leak into later tests without this.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * Uses a captured intent when given one, otherwise a plain explicit intent, so extras such as
     * the set-PIN flag reach onCreate.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(context, type)).setup().get()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Robolectric removes each started intent as it is read, so calls have to match the starts one
     * for one.
     */
    private fun started(from: Activity): Intent = shadowOf(from).nextStartedActivity

    /**
     * Checks the child at index by its id, as a tap would, then idles so the group's listener and
     * any dialog it opens have run.
     */
    private fun choose(screen: Activity, group: Int, index: Int) {
        val radios = screen.requireViewById<RadioGroup>(group)
        radios.check(radios.getChildAt(index).id)
        idle()
    }

    @Test
    fun eachScreenOpensFromTheSettingsScreen() {
        val main = open(MainActivity::class.java)
        main.requireViewById<View>(R.id.menu_button).performClick()
        // Item 0 of the main menu dialog is expected to start SettingsActivity.
        dialog().listView.performItemClick(null, 0, 0)
        assertEquals(SettingsActivity::class.java.name, started(main).component?.className)

        val settings = open(SettingsActivity::class.java)
        // Each settings row paired with the screen its click must start.
        val rows = mapOf(
            R.id.settings_firewall to FirewallSettingsActivity::class.java, R.id.settings_backend to BackendSettingsActivity::class.java,
            R.id.settings_appearance to AppearanceSettingsActivity::class.java,
            R.id.settings_notifications to NotificationsSettingsActivity::class.java, R.id.settings_app_lock to AppLockActivity::class.java,
        )
        for ((row, screen) in rows) {
            settings.requireViewById<View>(row).performClick()
            val intent = started(settings)
            assertEquals(screen.name, intent.component?.className)
            // Opening each screen with the intent it was started with shows that it builds from
            // that intent.
            open(screen, intent)
        }
    }

    @Test
    fun aFirewallModeIsStoredAndTheNextSyncUsesItButNotWhileTheFirewallIsOn() {
        // Only chat is selected and the working mode is ROOT, so under WHITELIST the apps to block
        // become the other two.
        prefs().edit().putStringSet("selected_apps", setOf(chat)).putString("working_mode", "ROOT").apply()
        val screen = open(FirewallSettingsActivity::class.java)
        choose(screen, R.id.firewall_mode_group, 1) // whitelist, which asks first
        // Ticking the dialog's checkbox before OK is what stores KEY_SKIP_WHITELIST_CONFIRM.
        dialog().requireViewById<CheckBox>(android.R.id.checkbox).isChecked = true
        ok()
        // The mode is written by posted work, so this polls instead of reading once.
        waitUntil { prefs().getString("firewall_mode", null) == "WHITELIST" }
        assertTrue(prefs().getBoolean(FirewallSettingsActivity.KEY_SKIP_WHITELIST_CONFIRM, false))

        // With the firewall on in whitelist mode, every installed app that is not selected is
        // blocked, here game and maps.
        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), true) })
        assertEquals(setOf(game, maps), blockedOnDevice())
        // Switching back to DEFAULT while the firewall is on is refused: prefs keep WHITELIST, a
        // toast explains why, and the radio returns to whitelist.
        choose(screen, R.id.firewall_mode_group, 0)
        assertEquals("WHITELIST", prefs().getString("firewall_mode", null))
        assertEquals(context.getString(R.string.firewall_mode_locked), ShadowToast.getTextOfLatestToast())
        assertEquals(screen.modeGroup.getChildAt(1).id, screen.modeGroup.checkedRadioButtonId)

        // The delay dialog holds a NumberPicker as the first child of AlertDialog's custom frame;
        // setting it to 7 and pressing OK stores 7 seconds.
        screen.requireViewById<View>(R.id.screen_lock_delay).performClick()
        (dialog().findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as NumberPicker).value = 7
        ok()
        assertEquals(7, prefs().getInt("screen_lock_delay_seconds", 0))
        // One click turns skip_error_dialog from unset, read as false, to true.
        screen.requireViewById<View>(R.id.switch_skip_error_dialog).performClick()
        assertTrue(prefs().getBoolean("skip_error_dialog", false))
        // Turning the firewall back off is expected to succeed as well.
        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), false) })
    }

    @Test
    fun aWorkingModeIsStoredAndTheNextFirewallChangeRunsThroughIt() {
        val screen = open(BackendSettingsActivity::class.java)
        choose(screen, R.id.backend_mode_group, 1) // root: Shizuku is not running, su is
        assertEquals("ROOT", prefs().getString("working_mode", null))
        // With ROOT stored and the default firewall mode, turning on blocks exactly the selected
        // apps, chat and game.
        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), true) })
        assertEquals(setOf(chat, game), blockedOnDevice())
        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), false) })

        // Index 2 is expected to open LadbSetupActivity.
        choose(screen, R.id.backend_mode_group, 2)
        assertEquals(LadbSetupActivity::class.java.name, started(screen).component?.className)

        // A non-null prepare result means the VPN has not been allowed yet, so choosing index 3
        // and confirming must both store VPN and start that consent intent.
        val consent = Intent("vpn.consent")
        ShadowVpnService.setPrepareResult(consent)
        choose(screen, R.id.backend_mode_group, 3)
        ok()
        assertEquals("VPN", prefs().getString("working_mode", null))
        assertEquals("vpn.consent", started(screen).action)
    }

    @Test
    fun aNotificationsSwitchStartsTheAppMonitorAndTheLastOneOffStopsIt() {
        val screen = open(NotificationsSettingsActivity::class.java)
        // The first switch stores auto_firewall_new_apps and starts AppMonitorService.
        screen.requireViewById<View>(R.id.notifications_auto_firewall).performClick()
        assertTrue(prefs().getBoolean("auto_firewall_new_apps", false))
        assertEquals(AppMonitorService::class.java.name, shadowOf(screen).nextStartedService.component?.className)
        // Clicking switch_auto_firewall is expected to stop the same service.
        screen.requireViewById<View>(R.id.switch_auto_firewall).performClick()
        assertEquals(AppMonitorService::class.java.name, shadowOf(screen).nextStoppedService.component?.className)
    }

    @Test
    fun theAppearanceChoiceIsAppliedNowAndAtStart() {
        val screen = open(AppearanceSettingsActivity::class.java)
        screen.requireViewById<View>(R.id.appearance_theme).performClick()
        // Position 2 of the theme list is expected to give MODE_NIGHT_YES, both stored and applied
        // at once.
        dialog().listView.performItemClick(null, 2, 2)
        idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs().getInt(AppearanceSettingsActivity.KEY_NIGHT_MODE, 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // Resets the global mode so applyNightMode has to read the stored value back, as at app
        // start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        AppearanceSettingsActivity.applyNightMode(context)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun theAppLockLetsTheRightPinInAndRefusesAWrongOne() {
        // Enters a PIN and presses confirm, then idles so the check has run.
        fun type(lock: AppLockActivity, pin: String) {
            lock.requireViewById<EditText>(R.id.app_lock_pin).setText(pin)
            lock.requireViewById<View>(R.id.app_lock_confirm).performClick()
            idle()
        }
        // EXTRA_SET_PIN opens the lock screen in set mode and stores 1234; unlocked is then
        // cleared so MainActivity has to ask for the PIN.
        type(open(AppLockActivity::class.java, Intent(context, AppLockActivity::class.java).putExtra(AppLockActivity.EXTRA_SET_PIN, true)), "1234")
        AppLockActivity.unlocked = false

        // With a PIN set and the app locked, MainActivity starts AppLockActivity, and that started
        // intent is used to open the lock screen.
        val main = open(MainActivity::class.java)
        idle()
        val lock = open(AppLockActivity::class.java, started(main))
        type(lock, "0000")
        // A wrong PIN shows the error text, keeps the screen open and locked, and empties the
        // field.
        assertEquals(context.getString(R.string.app_lock_wrong_pin), lock.requireViewById<TextView>(R.id.app_lock_error).text)
        assertFalse(lock.isFinishing || AppLockActivity.unlocked)
        assertEquals("", lock.pinInput.text.toString())
        type(lock, "1234")
        assertTrue(lock.isFinishing && AppLockActivity.unlocked)
    }
}
