/*
 * Tests the update flow: a version check started from AboutActivity, the confirm dialog, and
 * UpdateService downloading the APK and starting its installer. backend() is given the version
 * text and APK bytes, and checkFromAbout() triggers the check. Robolectric records started
 * services without running them, so the tests build and start UpdateService by hand. They use
 * either the recorded intent or one they make themselves.
 */
package com.velneto.search

import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.velneto.search.common.api.UpdateService
import com.velneto.search.common.utils.Candy
import com.velneto.search.mine.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

class UpdateTest : AppTestBase() {
    /**
     * A getter, so it follows any public directory a test sets through ShadowEnvironment before
     * reading it.
     */
    private val apkFile get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "search/appSearch.apk")

    private fun checkFromAbout() =
        Robolectric.buildActivity(AboutActivity::class.java).setup().get().findViewById<View>(R.id.vUpdateView).performClick()

    /**
     * Only versionCode varies: one above Candy.appVersionCode offers an update, and equal to it
     * reports none.
     */
    private fun version(code: Int) = "versionCode=$code\nversionName=9.9\nurl=/apk"

    @Test
    fun newerVersionDownloadsAndInstalls() {
        // As on a device, the public Download folder lies inside external storage (the file provider's root).
        folder.newFolder("sd").toPath().let { ShadowEnvironment.setExternalStorageDirectory(it); ShadowEnvironment.setExternalStoragePublicDirectory(it) }
        // Patterned rather than zero bytes, so the content comparison would notice missing or
        // shifted data.
        val bytes = ByteArray(70_000) { (it * 31 % 251).toByte() }
        backend(version = version(Candy.appVersionCode + 1), apk = bytes)
        checkFromAbout()
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the click's work run, so the service start gets recorded.
        ShadowLooper.idleMainLooper()
        val start = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(UpdateService::class.java.name, start.component?.className)
        Robolectric.buildService(UpdateService::class.java, start).create().startCommand(0, 1)
        var install: Intent? = null
        assertTrue(waitFor { install = nextStarted(); install != null })
        assertTrue(bytes.contentEquals(apkFile.readBytes()))
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        // The installer gets a content URI from the file provider, not a file path.
        assertEquals("content://com.velneto.search.fileprovider/download/appSearch.apk", install!!.data.toString())
    }

    @Test
    fun sameVersionToastsOnlyFromAbout() {
        backend(version = version(Candy.appVersionCode))
        main()
        checkFromAbout()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "已是最新版本" })
        // Ten idle passes 30 ms apart give any further toast or dialog time to appear. One toast
        // and no dialog then shows that only the About check spoke.
        repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(30) }
        assertEquals(1, ShadowToast.shownToastCount())
        assertNull(ShadowDialog.getLatestDialog())
        // A host with no server behind it makes the next check fail.
        Candy.spWrite("config", "host", "http://127.0.0.1:1/")
        checkFromAbout()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "检查更新失败" })
    }

    @Test
    fun failedDownloadStopsAndTells() {
        // A file stands where the app's download folder goes: writing the APK fails.
        ShadowEnvironment.setExternalStoragePublicDirectory(folder.newFolder("sd").toPath())
        // apkFile sits in a search folder. A plain file of that name blocks the folder from being
        // made, so writing fails.
        File(apkFile.parentFile.parentFile.apply { mkdirs() }, "search").createNewFile()
        val port = backend(apk = ByteArray(10)).port()
        val notices = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The first pass gets a 404 from an unknown path, and the second fails on the write. Each
        // pass adds one toast, stops the service itself and posts no notification.
        for ((n, path) in listOf("/missing", "/apk").withIndex()) { // a 404 answer, then the write
            val i = Intent(app, UpdateService::class.java).putExtra("url", "http://127.0.0.1:$port$path")
            val service = Robolectric.buildService(UpdateService::class.java, i).create().startCommand(0, 1).get()
            assertTrue(waitFor { ShadowToast.shownToastCount() == n + 1 })
            assertTrue(shadowOf(service).isStoppedBySelf)
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
            assertEquals(0, notices.size())
        }
        assertNull(nextStarted())
    }

    @Test
    fun badUrlStopsWithoutDownload() {
        // A non-http scheme and a missing extra both end in the path-error toast and a self-stop.
        for (url in listOf("ftp://x", null)) {
            val i = Intent(app, UpdateService::class.java).apply { url?.let { putExtra("url", it) } }
            val service = Robolectric.buildService(UpdateService::class.java, i).create().startCommand(0, 1).get()
            assertEquals("下载路径错误，请检查下载路径", ShadowToast.getTextOfLatestToast())
            assertTrue(shadowOf(service).isStoppedBySelf)
        }
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(apkFile.exists())
        assertNull(nextStarted())
    }
}
