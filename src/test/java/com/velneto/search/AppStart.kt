/*
 * Starts StubServer on a free port from the files in stubs/server, with no apk, and stores its
 * address as the app's host before any activity exists. It then resolves the launcher activity
 * from the manifest and builds it through setup(). The test accepts the dialog and idles the main
 * looper until hot words appear in the "hostPot" preference. Finally it draws the decor view into
 * a bitmap saved as PNG. NATIVE graphics mode is what makes this drawing produce real pixels.
 */
package com.velneto.search

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import org.robolectric.RuntimeEnvironment
import com.velneto.search.common.utils.Candy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import server.StubServer
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The start command (see README): runs the stand-in backend from stubs/server, points the app's
 * backend setting at it, launches the manifest's launcher activity, accepts the first-launch
 * agreement and writes target/screen.png of the screen it opens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val data = File("stubs/server")
        val server = StubServer.start(0, File(data, "words.txt"), File(data, "config.json"),
            File(data, "version.properties"), null)
        // This must run before the activity is built, because the activity's requests read this
        // host.
        Candy.spWrite("config", "host", "http://127.0.0.1:${server.port()}/")
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // Robolectric.buildActivity needs an Activity subclass, so the launcher's class name is
        // loaded and narrowed to one.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The loop waits at most 50 × 100 ms, about 5 s, idling each time so that replies posted
        // from HTTP threads are handled.
        for (i in 0 until 50) {
            ShadowLooper.idleMainLooper()
            if (Candy.spReadString("config", "hostPot").isNotEmpty()) break
            Thread.sleep(100)
        }
        // This runs the tasks falling due within the next 5 s of the looper clock before the
        // screen is captured.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val root = activity.window.decorView
        // The size comes from the layout done during setup().
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${activityClass.simpleName} with the backend at 127.0.0.1:${server.port()}; hot words: " +
            Candy.spReadString("config", "hostPot") + "; screen written to target/screen.png")
        server.stop()
    }
}
