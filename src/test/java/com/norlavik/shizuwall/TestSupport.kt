package com.norlavik.shizuwall

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import moe.shizuku.standin.ShizukuServerStandIn
import org.robolectric.Shadows.shadowOf
import unnamed.FirewallController

val context: Context get() = RuntimeEnvironment.getApplication()

fun prefs(): SharedPreferences = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)

/** The device stand-in's state folder (stubs/device), emptied for each test. */
val deviceState = File(System.getenv("SHIZUWALL_DEVICE_STATE") ?: "/tmp/shizuwall-device")

fun resetDevice() {
    deviceState.deleteRecursively()
    deviceState.mkdirs()
}

fun blockedOnDevice(): Set<String> =
    File(deviceState, "blocked").takeIf { it.exists() }?.readLines()?.filter { it.isNotBlank() }?.toSet() ?: emptySet()

fun chain3OnDevice(): String? = File(deviceState, "chain3").takeIf { it.exists() }?.readText()?.trim()

/** Installs user apps through Robolectric's package manager. */
fun installApps(vararg packages: String) {
    for ((index, name) in packages.withIndex()) {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            requestedPermissions = arrayOf(android.Manifest.permission.INTERNET)
            applicationInfo = ApplicationInfo().apply {
                packageName = name; this.name = name; uid = 10100 + index; nonLocalizedLabel = name.substringAfterLast('.')
            }
        })
    }
}

/**
 * Runs the main looper until [condition] holds and no firewall change is in flight: one left when
 * the test ends would hold FirewallController's lock.
 */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    while (!condition() || FirewallController.stateLock.isLocked) {
        shadowOf(Looper.getMainLooper()).idle()
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(2)
    }
}

/** Runs [block] on the main dispatcher as the app does, running the main looper until it ends. */
fun <T> onMain(block: suspend CoroutineScope.() -> T): T {
    val result = CoroutineScope(Dispatchers.Main).async(block = block)
    val deadline = System.currentTimeMillis() + 30_000
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(2)
    }
    @Suppress("OPT_IN_USAGE")
    return result.getCompleted()
}

/**
 * Ends the test's Shizuku server. Shizuku keeps every test's app as a listener of its binder, and a
 * later start would apply again a firewall that the app left on: the app's prefs are cleared first.
 */
fun stopShizuku() {
    prefs().edit().clear().commit()
    ShizukuServerStandIn.stop()
}
