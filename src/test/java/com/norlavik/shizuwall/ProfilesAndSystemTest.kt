/*
 * Robolectric tests that drive the firewall through paths other than the main switch. setUp
 * selects chat and game in Shizuku mode and starts a Shizuku server. Most checks wait until the
 * device's blocked list, the stored flags or the VPN routing reach the expected values. Profiles
 * are saved through ProfileStore, then applied by broadcast or from the profile dialog. tearDown
 * destroys any VPN instance before stopping Shizuku, so no routing carries into the next test.
 */
package com.norlavik.shizuwall

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.RadioButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.norlavik.shizuwall.receivers.NotificationActionReceiver
import com.norlavik.shizuwall.ui.MainActivity
import com.norlavik.shizuwall.ui.SettingsActivity
import com.norlavik.shizuwall.vpn.FirewallVpnService
import java.io.File
import moe.shizuku.standin.ShizukuServerStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import standin.ShadowVpnServiceBuilder
import unnamed.AppFilter
import unnamed.FirewallController
import unnamed.Profile
import unnamed.ProfileStore
import unnamed.ShizukuUserServiceManager
import unnamed.WorkingMode

/**
 * The profile broadcast and screen, the settings' update check, boot, notification actions, the
 * per-app network mode and the main screen's bulk selection.
 */
@RunWith(RobolectricTestRunner::class)
class ProfilesAndSystemTest {
    private val chat = "com.example.chat"
    private val game = "com.example.game"
    private val maps = "com.example.maps"

    @get:Rule
    val files = TemporaryFolder()

    @Before
    fun setUp() {
        resetDevice()
        ShizukuUserServiceManager.userService = null
        AppFilter.cachedApps = null
        installApps(chat, game, maps)
        prefs().edit().putString("working_mode", "SHIZUKU").putStringSet("selected_apps", setOf(chat, game)).apply()
        ShizukuServerStandIn.start(context, true)
    }

    @After
    fun tearDown() {
        // The safe call does nothing when no VPN instance exists.
        FirewallVpnService.instance?.onDestroy()
        stopShizuku()
    }

    /**
     * getStringSet returns the empty default when the key is absent, so the !! never sees null.
     */
    private fun selected() = prefs().getStringSet("selected_apps", emptySet())!!

    private fun openMain(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.appListAdapter.itemCount >= 3 }
        return activity
    }

    /**
     * setPackage keeps the broadcast inside this app. force_enable is always sent, false unless
     * given, and each pair is added as a string extra.
     */
    private fun sendProfile(vararg extras: Pair<String, String>, forceEnable: Boolean = false) = context.sendBroadcast(
        Intent("shizuwall.PROFILE").setPackage(context.packageName).putExtra("force_enable", forceEnable)
            .apply { for ((key, value) in extras) putExtra(key, value) }
    )

    @Test
    fun theProfileBroadcastAppliesAProfileByIdOrByNameAndForceEnableTurnsTheFirewallOn() {
        // p1 selects chat with mode WHITELIST; p2 selects game and maps with DEFAULT.
        ProfileStore.save(context, Profile("p1", "Work", setOf(chat), "WHITELIST", "{}", false, 1L, "shield", 0))
        ProfileStore.save(context, Profile("p2", "Night", setOf(game, maps), "DEFAULT", "{}", false, 2L, "wifi", 0))
        // Applied by id while the firewall is off, the profile changes only the selection and the
        // mode.
        sendProfile("profile_id" to "p1")
        waitUntil { ProfileStore.activeId(context) == "p1" }
        assertEquals(setOf(chat), selected())
        assertEquals("WHITELIST", prefs().getString("firewall_mode", null))

        // An unknown name shows a toast and changes nothing: the active profile, the selection and
        // the device all stay as they were.
        sendProfile("profile" to "Holiday")
        waitUntil { ShadowToast.getTextOfLatestToast() == "No profile Holiday" }
        assertEquals("p1", ProfileStore.activeId(context))
        assertEquals(setOf(chat), selected())
        assertEquals(emptySet<String>(), blockedOnDevice())

        // Applied by name with force_enable, the profile also turns the firewall on and blocks its
        // apps.
        sendProfile("profile" to "Night", forceEnable = true)
        waitUntil { blockedOnDevice() == setOf(game, maps) && FirewallController.isFirewallEnabled(prefs()) }
        assertEquals("p2", ProfileStore.activeId(context))
    }

    @Test
    fun applyingAProfileWithTheFirewallOnResyncsTheDevice() {
        ProfileStore.save(context, Profile("p1", "Maps only", setOf(maps), "DEFAULT", "{}", false, 1L, "shield", 0))
        val activity = openMain()
        activity.firewallToggle.performClick()
        waitUntil { blockedOnDevice() == setOf(chat, game) && activity.isFirewallEnabled && !activity.isFirewallProcessRunning }

        activity.requireViewById<View>(R.id.profile_button).performClick()
        // Taps the first row of the profile dialog's list, which is the only saved profile.
        ShadowDialog.getLatestDialog().window!!.decorView.requireViewById<LinearLayout>(R.id.profile_list).getChildAt(0).performClick()
        // With the firewall on, the profile's apps replace the old blocks on the device, in the
        // screen's active set and in the stored active set.
        waitUntil { blockedOnDevice() == setOf(maps) && !activity.isFirewallProcessRunning }
        assertEquals(setOf(maps), activity.activeFirewallPackages)
        assertEquals(setOf(maps), FirewallController.activePackages(prefs()))
    }

    @Test
    fun aBulkSelectionWhileOnInWhitelistModeAllowsTheSelectedAndBlocksTheUnselected() {
        prefs().edit().putString("firewall_mode", "WHITELIST").putStringSet("selected_apps", setOf(chat)).commit()
        val activity = openMain()
        activity.firewallToggle.performClick()
        waitUntil { blockedOnDevice() == setOf(game, maps) && activity.isFirewallEnabled && !activity.isFirewallProcessRunning }
        // Each pair is whether the bulk dialog selects or clears all apps, and the blocked set
        // that follows. Selecting all in whitelist mode allows every app; clearing all blocks
        // every app.
        for ((select, blocked) in listOf(true to emptySet(), false to setOf(chat, game, maps))) {
            activity.showBulkSelectDialog(select)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil { blockedOnDevice() == blocked && !activity.isFirewallProcessRunning }
            assertEquals(blocked, activity.activeFirewallPackages)
        }
    }

    @Test
    fun theSettingsUpdateCheckFindsANewerReleaseInALocalFileAndNoneInAnother() {
        // One file gives version 9.1 under version; the other gives v1.0 under tag_name and is
        // expected not to count as newer.
        val newer = files.newFile("newer.json").apply { writeText("""{"version": "9.1", "notes": "Faster"}""") }
        val same = files.newFile("same.json").apply { writeText("""{"tag_name": "v1.0"}""") }
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val button = settings.requireViewById<View>(R.id.settings_check_update)

        // update_url takes a file: URI here, so the check reads the local file.
        prefs().edit().putString("update_url", newer.toURI().toString()).commit()
        button.performClick()
        // The button is enabled again when a check finishes, so waiting for it orders the dialog
        // check after the result.
        waitUntil { button.isEnabled }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.startsWith("Version 9.1 is available"))

        prefs().edit().putString("update_url", same.toURI().toString()).commit()
        button.performClick()
        waitUntil { button.isEnabled }
        assertEquals("This is the latest version", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bootAfterARebootWithTheFirewallLeftOnAppliesItAgain() {
        // The flag outlived the reboot; the device's rules did not.
        prefs().edit().putString("working_mode", "ROOT").putBoolean("firewall_enabled", true).commit()
        // The boot broadcast is sent only to this package, and the rules are rebuilt in root mode
        // from the saved flag alone.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.packageName))
        waitUntil { blockedOnDevice() == setOf(chat, game) && FirewallController.isFirewallEnabled(prefs()) }
        assertEquals("true", chain3OnDevice())
    }

    @Test
    fun aNotificationActionCollapsesTheStatusBar() {
        // The add-to-list action adds maps to the selection and is expected to write collapse to
        // the device's status bar log.
        context.sendBroadcast(
            Intent(context, NotificationActionReceiver::class.java).setAction("com.example.shizuwall.ACTION_ADD_TO_LIST")
                .putExtra("extra_package_name", maps)
        )
        val log = File(deviceState, "statusbar.log")
        waitUntil { log.exists() && log.readText().trim() == "collapse" }
        assertEquals(setOf(chat, game, maps), selected())
    }

    @Test
    fun theAppInfoNetworkChoiceLimitsAnAppToOneNetworkAndTheVpnAndTheSwitchKeepIt() {
        // Clears the VPN keys and the interfaces recorded by ShadowVpnServiceBuilder. A null
        // prepare result means the VPN permission counts as already given.
        FirewallVpnService.keys = null
        ShadowVpnServiceBuilder.interfaces.clear()
        ShadowVpnService.setPrepareResult(null)
        prefs().edit().putString("firewall_mode", "HYBRID").commit()
        FirewallController.setWorkingMode(prefs(), WorkingMode.VPN)
        assertTrue(onMain { FirewallController.ensureFirewallState(context, prefs(), true) })
        // Reads the allowed apps of the newest interface that is still open, or null when none is
        // open.
        val routed = { ShadowVpnServiceBuilder.interfaces.lastOrNull { it.open }?.allowedApps }
        // The open interface first routes both selected apps.
        waitUntil { routed() == setOf(chat, game) }

        val activity = openMain()
        activity.showAppInfoDialog(activity.appList.first { it.packageName == chat })
        val dialog = ShadowDialog.getLatestDialog()
        // Choosing Wi-Fi in the app info dialog stores chat in wifi_only_apps and gives it the
        // mode wifi in app_modes_json.
        dialog.requireViewById<RadioButton>(R.id.app_info_network_wifi).performClick()

        waitUntil { prefs().getStringSet("wifi_only_apps", null) == setOf(chat) }
        assertEquals("wifi", JSONObject(prefs().getString("app_modes_json", "{}")!!).getString(chat))
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        // Once the active network reports cellular transport, chat drops out of the routing and
        // only game is left.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR) })
        waitUntil { routed() == setOf(game) }

        // The main switch, off and on again under the adaptive mode, keeps the Wi-Fi-only choice.
        for (on in listOf(false, true)) {
            activity.firewallToggle.performClick()
            waitUntil { activity.isFirewallEnabled == on && !activity.isFirewallProcessRunning }
        }
        assertEquals(setOf(game), routed())
    }
}
