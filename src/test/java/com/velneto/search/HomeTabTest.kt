/*
 * Tests the home tab, HomeFragment1, inside MainActivity. Each test starts with an empty backend,
 * a stored hot-word list of three words, and MainActivity past the agreement, then finds the
 * fragment's view and its web view. The cases cover the menu rows, link interception, the offline
 * panel, pinning of the scroller, back navigation through web history, and the rotation of hot
 * words into the search box.
 */
package com.velneto.search

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velneto.search.common.bean.Bus
import com.velneto.search.common.utils.Candy
import com.velneto.search.common.view.ConsecutiveScrollerLayout
import com.velneto.search.common.view.NestedScrollWebView
import com.velneto.search.home.WebViewDetailActivity
import com.velneto.search.home.view.fragment.HomeFragment1
import com.velneto.search.searchkey.SearchActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class HomeTabTest : AppTestBase() {
    lateinit var a: MainActivity
    lateinit var page: View
    lateinit var web: NestedScrollWebView

    @Before fun start() {
        backend()
        // The list starts at 0; hotWordsAndSearch shows that the box first reads "b" and turns to
        // "c" after 5 s.
        Candy.spWrite("config", "hostPot", """{"result":["a","b","c"],"start":0}""")
        a = main().get()
        page = a.supportFragmentManager.fragments.first { it is HomeFragment1 }.requireView()
        web = page.findViewById(R.id.hWebView)
    }

    private fun <T : View> v(id: Int) = page.findViewById<T>(id)
    /**
     * Each call takes one intent off the queue of started activities and checks that it is
     * WebViewDetailActivity before returning its "pathUrl".
     */
    private fun detail() = nextStarted()!!.also { assertEquals(WebViewDetailActivity::class.java.name, it.component!!.className) }
        .getStringExtra("pathUrl")
    /**
     * Only the key-down event is sent; idling afterwards lets posted work finish.
     */
    private fun back() = a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)).also { ShadowLooper.idleMainLooper() }

    @Test fun loadsHomeUrl() = assertEquals(HOME, shadowOf(web).lastLoadedUrl)

    @Test fun menus() {
        // The TextView children of menu1 and then menu2 are collected in order, ten items in all.
        val items = listOf(R.id.menu1, R.id.menu2).flatMap { id -> v<LinearLayout>(id).let { r -> (0 until r.childCount).map { r.getChildAt(it) as TextView } } }
        assertEquals("网址新闻小说影视应用地图工具音乐图片财运", items.joinToString("") { it.text })
        // Each tap opens the detail screen with a URL ending in "key=N"; N runs from 13 to 20,
        // then 22 and 23.
        val keys = items.map { it.performClick(); detail()!!.substringAfter("key=") }
        assertEquals(listOf("13", "14", "15", "16", "17", "18", "19", "20", "22", "23"), keys)
    }

    @Test fun linkOpensDetail() {
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://l.example/"))
        assertEquals("http://l.example/", detail())
        // The home page stays the last URL the web view loaded.
        assertEquals(HOME, shadowOf(web).lastLoadedUrl)
    }

    @Test fun offlinePanel() {
        offline()
        // Calling the client directly while offline makes it show the toast and swap the web view
        // for the error panel.
        shadowOf(web).webViewClient.onPageStarted(web, HOME, null)
        assertEquals("检测到未连接网络，请设置", ShadowToast.getTextOfLatestToast())
        val error = v<View>(R.id.vClError)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.GONE, web.visibility)
        // A tap while still offline leaves the panel in place.
        error.performClick()
        assertEquals(View.VISIBLE, error.visibility)
        offline(false)
        // Clearing here means only the events of the successful retry are checked.
        posted.clear()
        error.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.VISIBLE, web.visibility)
        // A retry once online reloads once and posts REQUESTHOT exactly once.
        assertEquals(1, shadowOf(web).reloadInvocations)
        assertEquals(listOf(Bus.REQUESTHOT), posted)
    }

    @Test fun pinnedHidesMenu() {
        val scroller = v<ConsecutiveScrollerLayout>(R.id.scrollerLayout)
        val menu = v<View>(R.id.menulayout)
        val lp = { web.layoutParams as ConsecutiveScrollerLayout.LayoutParams }
        fun pin() {
            // The scroll target is far beyond the content, so the scroller stops at its end, which
            // is the pinned state.
            scroller.scrollTo(0, 100000)
            ShadowLooper.idleMainLooper()
            assertEquals(View.GONE, menu.visibility)
            assertEquals(View.VISIBLE, v<View>(R.id.top).visibility)
            assertFalse(lp().isConsecutive)
        }
        fun shown() {
            ShadowLooper.idleMainLooper()
            assertEquals(0, scroller.scrollY)
            assertEquals(View.VISIBLE, menu.visibility)
            assertTrue(lp().isConsecutive)
        }
        // Three ways out of the pinned state are tried: scrolling back to 0, tapping top, and
        // tapping the home tab.
        pin()
        scroller.scrollTo(0, 0)
        shown()
        pin()
        v<View>(R.id.top).performClick()
        shown()
        pin()
        a.findViewById<View>(R.id.v_GHome).performClick()
        shown()
    }

    @Test fun backWalksHistory() {
        val client = shadowOf(web).webViewClient
        // This reports a history update to the client and idles so that its listeners run.
        fun visited() = client.doUpdateVisitedHistory(web, web.url, false).also { ShadowLooper.idleMainLooper() }
        // After this loop the web view holds three history entries and shows p3.
        listOf(HOME, "http://p2.example/", "http://p3.example/").forEach { web.loadUrl(it); shadowOf(web).pushEntryToHistory(it) }
        visited()
        // Tapping the home tab on p3 goes back one page, to p2.
        a.findViewById<View>(R.id.v_GHome).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("http://p2.example/", web.url)
        visited()
        // Back from p2 goes to the home page inside the web view and starts nothing.
        back()
        assertEquals(HOME, web.url)
        assertNull(nextStarted())
        visited()
        // On the home page, with no history left, back starts the launcher's home screen.
        back()
        assertEquals(HOME, web.url)
        assertTrue(nextStarted()!!.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test fun hotWordsAndSearch() {
        val box = v<TextView>(R.id.vTvSearch)
        assertEquals("b", box.text.toString())
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals("c", box.text.toString())
        box.performClick()
        val search = nextStarted()!!
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        // Tapping the box opens search with no "key" extra.
        assertNull(search.getStringExtra("key"))
        // After 1 s the icon passes the shown word; a second tap with no time advanced is refused
        // and starts nothing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        v<View>(R.id.v_IvSearchIcon).performClick()
        assertEquals("c", nextStarted()!!.getStringExtra("key"))
        v<View>(R.id.v_IvSearchIcon).performClick()
        assertNull(nextStarted())
    }
}
