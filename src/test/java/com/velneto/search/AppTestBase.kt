package com.velneto.search

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.utils.Candy
import com.velneto.search.common.utils.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import server.StubServer
import java.io.File

/** What the tests share: the stand-in backend, MainActivity's start, the bus and the network. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule val folder = TemporaryFolder()
    var server: StubServer? = null
    /** The Bus acts posted during the test, in order. */
    val posted = mutableListOf<Int?>()

    @Subscribe fun record(event: BusEvent) { posted.add(event.act) }

    @Before fun freshBus() {
        // Activities of earlier tests stay registered on the process-wide bus: start a new one.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        EventBus.getDefault().register(this)
        // No test calls the fixed backend address: without backend() nothing listens here.
        Candy.spWrite("config", "host", "http://127.0.0.1:1/")
        MainActivity.home_url = HOME; MainActivity.adChannel = "TZ"; MainActivity.adType = 0
        MainActivity.isAdError = false
        // The tap mark of an earlier test would refuse this test's first tap.
        Utils::class.java.getDeclaredField("lastAcceptedClick").apply { isAccessible = true }.set(null, 0L)
    }

    @After fun stopServer() { server?.stop() }

    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Idles the main looper until [done] holds (HTTP replies arrive from other threads), 5 s at most. */
    fun waitFor(done: () -> Boolean): Boolean {
        repeat(100) { ShadowLooper.idleMainLooper(); if (done()) return true; Thread.sleep(50) }
        return false
    }

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun offline(off: Boolean = true) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(if (off) null else ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    /** Starts the stand-in backend on this machine with the given files and points the app at it. */
    fun backend(words: String? = null, config: String? = null, version: String? = null, apk: ByteArray? = null): StubServer {
        fun file(name: String, text: String?) = text?.let { File(folder.root, name).apply { writeText(it) } }
        val apkFile = apk?.let { File(folder.root, "app.apk").apply { writeBytes(it) } }
        val started = StubServer.start(0, file("words.txt", words), file("config.json", config),
            file("version.properties", version), apkFile)
        server = started
        Candy.spWrite("config", "host", "http://127.0.0.1:${started.port()}/")
        return started
    }

    /** MainActivity as the launcher starts it; past the first-launch agreement unless [first]. */
    fun main(intent: Intent? = null, first: Boolean = false): ActivityController<MainActivity> {
        if (!first) Candy.spWrite("config", "isFirst", false)
        val launch = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().also { ShadowLooper.idleMainLooper() }
    }

    companion object {
        val HOME = MainActivity.home_url
    }
}
