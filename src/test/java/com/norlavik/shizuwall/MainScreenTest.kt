/*
 * Robolectric tests of MainActivity's app list and firewall switch. They cover listing, search and
 * sort, selecting rows, turning the firewall on and off through Shizuku, picking up changes the
 * tile or settings made while the screen was stopped, the error dialog, the app info dialog and
 * the tracker scan of installed APKs. Each test resets the device, clears the Shizuku user service
 * and AppFilter's cached list, and installs three com.example apps. open builds the activity and
 * waits for those rows. rowOf lays out the RecyclerView itself so that bound view holders exist to
 * click. The final test builds small zip and dex files to feed the tracker scan.
 */
package com.norlavik.shizuwall

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.norlavik.shizuwall.ui.MainActivity
import moe.shizuku.standin.ShizukuServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import com.norlavik.shizuwall.services.FirewallTileService
import unnamed.AppFilter
import unnamed.FirewallController
import unnamed.FirewallMode
import unnamed.AppInfo
import unnamed.AppSortOrder
import unnamed.AppViewHolder
import unnamed.ShizukuUserServiceManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Job
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        resetDevice()
        ShizukuUserServiceManager.userService = null
        // Clearing the cache makes the list come from the apps this test installs.
        AppFilter.cachedApps = null
        installApps("com.example.chat", "com.example.game", "com.example.maps")
    }

    @After
    fun tearDown() {
        stopShizuku()
    }

    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        activity = it.get()
        // Waits for at least three rows; the tracker test, which installs more apps, waits again
        // for its own count.
        waitUntil { shownApps().size >= 3 }
    }

    /**
     * Keeps only AppInfo rows from the adapter's current list and drops packages outside
     * com.example., so preinstalled packages never enter the comparisons.
     */
    private fun shownApps(): List<String> =
        activity.appListAdapter.currentList.filterIsInstance<AppInfo>().map { it.packageName }
            .filter { it.startsWith("com.example.") }

    private fun clickRow(packageName: String) = rowOf(packageName).itemView.performClick()

    private fun rowOf(packageName: String): AppViewHolder {
        var holder: AppViewHolder? = null
        waitUntil {
            val list = activity.recyclerView
            // Each try measures the list and lays it out at 1080 by 2000, which makes the
            // RecyclerView create and bind child rows. The loop ends when a holder whose boundKey
            // is the package appears.
            list.measure(0, 0)
            list.layout(0, 0, 1080, 2000)
            holder = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as AppViewHolder }
                .firstOrNull { it.boundKey == packageName }
            holder != null
        }
        return holder!!
    }

    private fun turnFirewall(on: Boolean) {
        activity.firewallToggle.performClick()
        // Done only when the switch state matches and no firewall process is still running, so the
        // next assertion sees settled device rules.
        waitUntil { activity.isFirewallEnabled == on && !activity.isFirewallProcessRunning }
    }

    @Test
    fun listsTheInstalledApps() {
        open()
        // chat, game, maps: the names in ascending order.
        assertEquals(listOf("com.example.chat", "com.example.game", "com.example.maps"), shownApps())
    }

    @Test
    fun switchBlocksTheTwoSelectedAppsAndARowChangeWhileOnBlocksOneMore() {
        ShizukuServerStandIn.start(context, true)
        open()
        clickRow("com.example.chat")
        clickRow("com.example.game")
        // Each row tap toggles that app's selection in the saved set.
        assertEquals(setOf("com.example.chat", "com.example.game"), activity.loadSelectedApps())

        turnFirewall(true)
        assertEquals(setOf("com.example.chat", "com.example.game"), blockedOnDevice())
        assertEquals("true", chain3OnDevice())

        // With the firewall on, selecting a third row blocks it at once. Both the device list and
        // the screen's active set are awaited before the check.
        clickRow("com.example.maps")
        waitUntil { blockedOnDevice().size == 3 && !activity.isFirewallProcessRunning }
        waitUntil { activity.activeFirewallPackages.size == 3 }
        assertEquals(setOf("com.example.chat", "com.example.game", "com.example.maps"), activity.activeFirewallPackages)

        turnFirewall(false)
        assertEquals(emptySet<String>(), blockedOnDevice())
    }

    @Test
    fun comingBackTheScreenTakesTheFirewallStateThatTheTileAndSettingsChanged() {
        ShizukuServerStandIn.start(context, true)
        val controller = open()
        clickRow("com.example.chat")
        // The screen is stopped while the mode changes to WHITELIST and the tile turns the
        // firewall on, both from outside the screen.
        controller.pause().stop()
        prefs().edit().putString("firewall_mode", "WHITELIST").commit()
        Robolectric.buildService(FirewallTileService::class.java).create().get().onClick()
        // In whitelist mode the selected chat keeps its network and the other two apps are
        // blocked.
        waitUntil { blockedOnDevice() == setOf("com.example.game", "com.example.maps") }
        waitUntil { FirewallController.isFirewallEnabled(prefs()) }

        // On return, the screen is expected to read the enabled flag and the mode from preferences
        // instead of keeping its old values.
        controller.restart().resume()
        assertTrue(activity.isFirewallEnabled && activity.firewallToggle.isChecked)
        assertEquals(FirewallMode.WHITELIST, activity.firewallMode)
        turnFirewall(false)
        assertEquals(emptySet<String>(), blockedOnDevice())
    }

    @Test
    fun theSwitchBlocksWhatTheHybridRuleGivesAndInScreenLockModeStaysOnBlockingNothingWhileUnlocked() {
        ShizukuServerStandIn.start(context, true)
        // All three apps are selected; app_modes_json gives chat mode "1" and game mode "2". With
        // the hybrid rule only maps, which has no entry, ends up blocked.
        prefs().edit().putString("firewall_mode", "HYBRID")
            .putStringSet("selected_apps", setOf("com.example.chat", "com.example.game", "com.example.maps"))
            .putString("app_modes_json", "{\"com.example.chat\":\"1\",\"com.example.game\":\"2\"}").commit()
        val controller = open()
        turnFirewall(true)
        assertEquals(setOf("com.example.maps"), blockedOnDevice())
        turnFirewall(false)

        controller.pause()
        // The mode is changed while the screen is paused, so resume has to reload it.
        prefs().edit().putString("firewall_mode", "SCREEN_LOCK_MODE").commit()
        controller.resume()
        // In screen-lock mode the switch turns on but nothing is blocked while the screen is
        // unlocked.
        turnFirewall(true)
        assertEquals(emptySet<String>(), blockedOnDevice())
        assertTrue(activity.firewallToggle.isChecked && FirewallController.isFirewallEnabled(prefs()))
    }

    @Test
    fun searchFiltersAndSortOrdersTheList() {
        open()
        // Searching "ga" leaves only game.
        activity.requireViewById<EditText>(R.id.search_input).setText("ga")
        waitUntil { shownApps() == listOf("com.example.game") }

        activity.requireViewById<EditText>(R.id.search_input).setText("")
        // With the search cleared, NAME_DESC reverses the name order.
        activity.applySortOrder(AppSortOrder.NAME_DESC)
        waitUntil { shownApps() == listOf("com.example.maps", "com.example.game", "com.example.chat") }
    }

    @Test
    fun aFailingCommandShowsTheErrorDialogUntilItsBoxIsTickedAndLeavesTheFirewallOff() {
        open()
        clickRow("com.example.chat")
        // No Shizuku server runs in this test, so applying fails. The firewall stays off, nothing
        // is blocked and the error dialog shows.
        activity.firewallToggle.performClick()
        waitUntil { !activity.isFirewallProcessRunning }
        assertFalse(activity.isFirewallEnabled)
        assertNotNull(ShadowDialog.getLatestDialog())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(emptySet<String>(), blockedOnDevice())

        // Ticking the dialog's checkbox and then pressing the positive button saves
        // skip_error_dialog.
        ShadowDialog.getLatestDialog().requireViewById<android.widget.CheckBox>(android.R.id.checkbox).isChecked = true
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { prefs().getBoolean("skip_error_dialog", false) }
    }

    @Test
    fun theInfoIconShowsTheAppsStateAndOpensItsSettings() {
        ShizukuServerStandIn.start(context, true)
        open()
        rowOf("com.example.chat").infoIcon.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val status = dialog.requireViewById<TextView>(R.id.app_info_status)
        waitUntil { status.visibility == View.VISIBLE }
        // The first line of the status text is the block state; another part reports the internet
        // permission request.
        assertEquals("Not blocked", status.text.lines().first())
        assertTrue(status.text.contains("Asks for internet access"))

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val amLog = File(deviceState, "am.log")
        // The positive button opens the app's details settings, which shows up as an am command in
        // the device's am.log.
        waitUntil { amLog.exists() && amLog.readText().contains("APPLICATION_DETAILS_SETTINGS -d package:com.example.chat") }
    }

    /** A dex file whose string table holds the descriptors of [classes] ("a/b/C"). */
    private fun dexNaming(vararg classes: String): ByteArray {
        // Each descriptor becomes L, the path and ;, the form a dex class type descriptor takes.
        val strings = classes.map { "L$it;".toByteArray() }
        val data = java.io.ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        // String data starts after the 112-byte header and one 4-byte string id per string; for a
        // single class "a/B" that is 116.
        var offset = 112 + 4 * strings.size
        // Each string is written as one length byte, its bytes and a trailing zero, so offset
        // grows by size plus 2. "La/B;" takes 7 bytes, so the file is 123 bytes in all.
        for (s in strings) { offsets.add(offset); data.write(s.size); data.write(s); data.write(0); offset += s.size + 2 }
        val dex = java.nio.ByteBuffer.allocate(offset).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        // Writes the magic, then the string id count at offset 56 and the id table offset, 112, at
        // offset 60. It then moves to the table; the other header fields stay zero.
        dex.put("dex\n035\u0000".toByteArray()).putInt(56, strings.size).putInt(60, 112).position(112)
        offsets.forEach { dex.putInt(it) }
        dex.put(data.toByteArray())
        return dex.array()
    }

    /**
     * A null map writes a file that is not a zip, for the damaged case. Otherwise each map entry
     * becomes one zip entry.
     */
    private fun installApk(packageName: String, entries: Map<String, ByteArray>?) {
        val apk = File.createTempFile(packageName, ".apk")
        if (entries == null) apk.writeText("not a zip") else ZipOutputStream(apk.outputStream()).use { zip ->
            entries.forEach { (name, bytes) -> zip.putNextEntry(ZipEntry(name)); zip.write(bytes); zip.closeEntry() }
        }
        // Registers the package with Robolectric's package manager, with sourceDir pointing at the
        // temporary APK so the scan reads that file.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName; name = packageName; sourceDir = apk.path; nonLocalizedLabel = packageName
            }
        })
    }

    @Test
    fun trackerMarksNameTheTrackersFoundInAnAppsDexAndSkipCleanAndDamagedApks() {
        // The ads app's first dex names only its own class; its second dex names AdMob and
        // Firebase Analytics classes.
        installApk("com.example.ads", mapOf("classes.dex" to dexNaming("com/example/ads/Main"),
            "classes2.dex" to dexNaming("com/google/android/gms/ads/AdView", "com/google/firebase/analytics/FirebaseAnalytics")))
        installApk("com.example.clean", mapOf("classes.dex" to dexNaming("com/example/clean/Main")))
        installApk("com.example.damaged", null)
        open()
        // trackerScanJob is private, so it is read by reflection; a completed job means the scan
        // finished.
        val scan = MainActivity::class.java.getDeclaredField("trackerScanJob").apply { isAccessible = true }
        // Six apps: the three from setUp plus the three installed here.
        waitUntil { shownApps().size == 6 && (scan.get(activity) as Job?)?.isCompleted == true }
        val apps = activity.appList.associateBy { it.packageName }
        // The names are sorted before comparing, so only which trackers were found matters, not
        // their order.
        assertEquals(listOf("Google AdMob", "Google Firebase Analytics"),
            activity.trackersOf(apps.getValue("com.example.ads")).map { it.name }.sorted())
        assertEquals(emptyList<Any>(), activity.trackersOf(apps.getValue("com.example.clean")))
        // The APK that is not a zip yields an empty list rather than an error.
        assertEquals(emptyList<Any>(), activity.trackersOf(apps.getValue("com.example.damaged")))
    }
}
