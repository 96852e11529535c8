/*
 * Tests MainActivity's tab bar and its start-up work. The cases cover storing the fetched config
 * for the next start, the pages and bus events behind each tab, the first-launch agreement, the
 * repeating tasks stopping after destroy, NavigationItem built from XML attributes, deep links and
 * the back key. selected() reads both the title color and the icon resource of each tab; started()
 * drains every intent started so far.
 */
package com.velneto.search

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tz.sdk.core.loader.ADLoader
import com.velneto.search.common.bean.Bus
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.utils.ActSpUtils
import com.velneto.search.common.utils.Candy
import com.velneto.search.common.view.MyViewPager
import com.velneto.search.common.view.NavigationItem
import com.velneto.search.home.WebViewDetailActivity
import com.velneto.search.home.view.fragment.SmallVideoWebViewFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class MainScreenTest : AppTestBase() {
    private val titles = intArrayOf(R.id.v_TVItemTitle1, R.id.v_TVItemTitle2, R.id.v_TVItemTitle3, R.id.v_TVItemTitle4)
    private val icons = intArrayOf(R.id.v_IvItemHome, R.id.v_IvItemVideo, R.id.v_IvItemMoney, R.id.v_IvItemMine)

    /** Indexes of the tabs shown selected: red title and a "_selected" icon. */
    private fun selected(a: MainActivity) = (0..3).filter {
        // createdFromResId gives the resource the icon was loaded from; a tab counts as selected
        // only if that resource's entry name ends in "selected" and its title is red.
        val icon = shadowOf(a.findViewById<ImageView>(icons[it]).drawable).createdFromResId
        a.findViewById<TextView>(titles[it]).currentTextColor == ContextCompat.getColor(app, R.color.red) &&
            app.resources.getResourceEntryName(icon).endsWith("selected")
    }

    /**
     * Pulls intents until nextStarted() returns null, which empties the queue.
     */
    private fun started() = generateSequence { nextStarted() }.toList()

    @Test fun startStoresConfigForNextStart() {
        val json = """{"infoflowurl":{"url":"http://h.example/"},"videoLiteUrl":{"url":"","type":1}}"""
        backend(config = json)
        // The value before start is kept to show that a config whose video url is empty leaves
        // video_url unchanged.
        val video = MainActivity.video_url
        assertEquals(listOf(0), selected(main().get()))
        // The fetched JSON is stored verbatim under configDefaultKey.
        assertTrue(waitFor { ActSpUtils.getStringSharePref(app, "configDefaultKey") == json })
        // The first start keeps using the earlier home_url; the fetched config is not applied to
        // it during the same run.
        assertEquals(HOME, MainActivity.home_url)
        // The second start reads the stored config: home_url takes infoflowurl.url and adType
        // becomes 1, while adChannel and video_url keep their values.
        main()
        assertEquals("http://h.example/", MainActivity.home_url)
        assertEquals(1, MainActivity.adType)
        assertEquals("TZ", MainActivity.adChannel)
        assertEquals(video, MainActivity.video_url)
    }

    @Test fun tabs() {
        backend()
        val a = main().get()
        val pager = a.findViewById<MyViewPager>(R.id.vVpFragment)
        // A tap must switch the pager to the page, show only that tab as selected, and post
        // exactly the acts given, in order.
        fun tap(id: Int, page: Int, vararg acts: Int) {
            posted.clear()
            a.findViewById<android.view.View>(id).performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(page, pager.currentItem)
            assertEquals(listOf(page), selected(a))
            assertEquals(acts.toList(), posted)
        }
        // The video tab posts SMALL_VIDEO_STOP_NOTICE, then VIDEO_RESUME_NOTICE.
        tap(R.id.v_GVideo, 1, Bus.SMALL_VIDEO_STOP_NOTICE, Bus.VIDEO_RESUME_NOTICE)
        tap(R.id.v_GMoney, 2, Bus.SMALL_VIDEO_RESUME_NOTICE, Bus.VIDEO_STOP_NOTICE)
        // With adType 0 the money tab holds ADLoader.PlaceholderFragment; the activity's
        // alertDialog exists but is not showing.
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.fl_video_feed) is ADLoader.PlaceholderFragment)
        assertFalse(a.alertDialog!!.isShowing)
        tap(R.id.v_GMine, 3, Bus.SMALL_VIDEO_STOP_NOTICE, Bus.VIDEO_STOP_NOTICE)
        tap(R.id.v_GHome, 0, Bus.SMALL_VIDEO_STOP_NOTICE, Bus.VIDEO_STOP_NOTICE)

        // adType is read when the activity starts, so a new activity is built after changing it.
        MainActivity.adType = 1
        val b = main().get()
        b.findViewById<android.view.View>(R.id.v_GMoney).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(b.supportFragmentManager.findFragmentById(R.id.fl_video_feed) is SmallVideoWebViewFragment)
        assertFalse(b.alertDialog!!.isShowing)
    }

    @Test fun firstLaunchAgreement() {
        backend(words = "甲\n乙")
        // Refusing the agreement finishes the activity.
        val refused = main(first = true).get()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(refused.isFinishing)

        main(first = true)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Accepting clears isFirst and lets the words file be fetched into "hostPot".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(Candy.spReadBoolean("config", "isFirst", true))
        assertTrue(waitFor { Candy.spReadString("config", "hostPot").contains("乙") })

        main(first = true)
        // With isFirst now false, no new dialog is created, so the latest one is still the earlier
        // dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestDialog())
    }

    @Test fun loopsEndWithTheScreen() {
        backend(words = "甲")
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread(); val handler = thread.uncaughtExceptionHandler
        // Exceptions thrown on this thread while idling are collected here instead of failing at
        // once; the old handler is restored in finally.
        thread.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            main().pause().stop().destroy()
            // hostPot is emptied after destroy, so any loop still running would refill it.
            Candy.spWrite("config", "hostPot", "")
            ShadowLooper.idleMainLooper(21, TimeUnit.MINUTES) // hot words every 5 s, the host poll every 20 min
            // A false result here means waitFor spent its full 5 s without hot words coming back.
            assertFalse(waitFor { Candy.spReadString("config", "hostPot").isNotEmpty() })
            assertEquals(listOf<Throwable>(), crashes)
        } finally { thread.uncaughtExceptionHandler = handler }
    }

    @Test fun navigationItemFromXml() {
        // The attributes are built in code, so NavigationItem's XML constructor can be tested
        // without a layout.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.navIcon, "@drawable/tab_icon_home_normal")
            .addAttribute(R.attr.navTitle, "首页").build()
        val item = NavigationItem(app, attrs)
        assertEquals("首页", item.tvTitle!!.text.toString())
        assertEquals(R.drawable.tab_icon_home_normal, shadowOf(item.ivIcon!!.drawable).createdFromResId)
    }

    @Test fun deepLink() {
        backend()
        // A VIEW intent at start opens the detail screen with its URL.
        val c = main(Intent(Intent.ACTION_VIEW, Uri.parse("https://d.example/a")))
        fun opened() = started().filter { it.component?.className == WebViewDetailActivity::class.java.name }
            .map { it.getStringExtra("pathUrl") }
        assertEquals(listOf("https://d.example/a"), opened())
        c.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://d.example/b")))
        assertEquals(listOf("http://d.example/b"), opened())
        // An intent without a URL opens nothing.
        c.newIntent(Intent(Intent.ACTION_MAIN))
        assertEquals(listOf<String>(), opened())
    }

    @Test fun backKey() {
        backend()
        val a = main().get()
        // This drains the intents started during launch, so the later checks see only the back
        // key's effects.
        started()
        EventBus.getDefault().post(BusEvent(Bus.MAIN_CANNOTBACK_NOTICE))
        ShadowLooper.idleMainLooper()
        posted.clear()
        // Keys other than back are not consumed and post nothing.
        assertFalse(a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        assertEquals(listOf<Int>(), posted)
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // On the home tab, after MAIN_CANNOTBACK_NOTICE, back posts MAIN_BACK_NOTICE and starts
        // nothing.
        assertEquals(listOf(Bus.MAIN_BACK_NOTICE), posted)
        assertNull(nextStarted())

        a.findViewById<android.view.View>(R.id.v_GVideo).performClick()
        // On the video tab, back starts the launcher's home screen and leaves the activity
        // running.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val home = nextStarted()!!
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertFalse(a.isFinishing)
    }
}
