package com.norlavik.shizuwall

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.Looper
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.norlavik.shizuwall.ui.MainActivity
import java.io.File
import moe.shizuku.standin.ShizukuServerStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command's host part (not a test): Robolectric starts the app as Android does, with the
 * Application from the manifest, the Shizuku server stand-in and then the launcher activity; this
 * prints what the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // The device's installed apps: a few user apps with network access.
        for ((i, name) in listOf("org.example.browser", "org.example.chat", "org.example.game").withIndex()) {
            shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
                packageName = name
                requestedPermissions = arrayOf(android.Manifest.permission.INTERNET)
                applicationInfo = ApplicationInfo().apply { packageName = name; uid = 10100 + i; nonLocalizedLabel = name.substringAfterLast('.') }
            })
        }
        // Shizuku runs, as on a device set up for the app, and has granted it its permission.
        ShizukuServerStandIn.start(RuntimeEnvironment.getApplication(), true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 20_000
        while (activity.appListAdapter.itemCount < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2160)
        print(root, "")
        val bitmap = Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${file.absolutePath}")
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is CompoundButton -> println("$indent[${if (view.isChecked) "on" else "off"}] ${view.text}")
            is TextView -> if (view.text.isNotEmpty() || !view.hint.isNullOrEmpty()) println("$indent${view.text.ifEmpty { "(${view.hint})" }}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
