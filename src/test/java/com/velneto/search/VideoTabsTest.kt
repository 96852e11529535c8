/*
 * Covers MainActivity's video tabs: the VideoFragment WebView, and the v_GMoney tab, which fills
 * fl_video_feed with an ad placeholder or with SmallVideoWebViewFragment, depending on the stored
 * config. tap() clicks and then idles the main looper, so fragment changes and posted work land
 * before the asserts. The tests read the WebView shadow for loads, reloads, back steps and pause
 * or resume. They rewind lastClickTime to get past the 500 ms guard on repeated v_GMoney taps.
 */
package com.velneto.search

import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.webkit.WebChromeClient
import com.tz.sdk.core.loader.ADLoader
import com.velneto.search.common.bean.Bus
import com.velneto.search.common.utils.ActSpUtils
import com.velneto.search.common.utils.ConfigManager
import com.velneto.search.common.view.MyWebView
import com.velneto.search.home.view.fragment.SmallVideoWebViewFragment
import com.velneto.search.home.view.fragment.VideoFragment
import com.velneto.search.searchkey.SearchActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class VideoTabsTest : AppTestBase() {
    private fun MainActivity.tap(id: Int) { findViewById<View>(id).performClick(); ShadowLooper.idleMainLooper() }
    private val MainActivity.feed get() = supportFragmentManager.findFragmentById(R.id.fl_video_feed)

    @Test fun videoTab() {
        val a = main().get(); offline(false)
        val v = a.supportFragmentManager.fragments.first { it is VideoFragment }.requireView()
        // A local tap for views inside the fragment; a.tap still reaches the activity's own one.
        fun tap(id: Int) { v.findViewById<View>(id).performClick(); ShadowLooper.idleMainLooper() }
        val wv = v.findViewById<MyWebView>(R.id.vWebView); val s = shadowOf(wv)
        // A LOADVIDEOURL event is posted and MainActivity.video_url is loaded. The WebView is
        // resumed only once its tab is shown.
        assertTrue(Bus.LOADVIDEOURL in posted); val page = s.lastLoadedUrl!!; assertEquals(MainActivity.video_url, page)
        assertFalse(s.wasOnResumeCalled())
        a.tap(R.id.v_GVideo)
        assertTrue(s.wasOnResumeCalled()); assertFalse(s.wasOnPauseCalled())
        // Links in the page load in the same WebView: the override loads the URL itself and
        // returns true.
        assertTrue(wv.webViewClient.shouldOverrideUrlLoading(wv, "https://v.example/2"))
        assertEquals("https://v.example/2", s.lastLoadedUrl)
        // Two entries give goBack one step. The second icon tap finds no step left, so goBack is
        // counted once.
        s.pushEntryToHistory(page); s.pushEntryToHistory(s.lastLoadedUrl) // the page's history
        tap(R.id.v_IvSearchIcon); tap(R.id.v_IvSearchIcon)
        assertEquals(1, s.goBackInvocations)
        tap(R.id.vTvSearch)
        assertEquals(SearchActivity::class.java.name, nextStarted()?.component?.className)

        // When offline, a page start shows a toast and swaps the WebView for the error view.
        // Clicking that view does nothing until the network is back, then hides it and reloads
        // once.
        offline(); wv.webViewClient.onPageStarted(wv, page, null)
        assertEquals("检测到未连接网络，请设置", ShadowToast.getTextOfLatestToast())
        val err = v.findViewById<View>(R.id.vClError)
        assertEquals(View.VISIBLE, err.visibility); assertEquals(View.GONE, wv.visibility)
        tap(R.id.vClError)
        assertEquals(View.VISIBLE, err.visibility); assertEquals(0, s.reloadInvocations)
        offline(false); tap(R.id.vClError)
        assertEquals(View.GONE, err.visibility); assertEquals(View.VISIBLE, wv.visibility)
        assertEquals(1, s.reloadInvocations)

        var hidden = 0; val cb = WebChromeClient.CustomViewCallback { hidden++ }
        val player = View(a); val chrome = wv.webChromeClient!!
        chrome.onShowCustomView(player, cb)
        val holder = player.parent as View
        assertSame(a.window.decorView, holder.parent)
        assertNotEquals(0, a.window.attributes.flags and FLAG_FULLSCREEN)
        // A second custom view shown while one is already up is ended at once through its
        // callback. Hiding the first detaches its holder from the decor view and clears
        // fullscreen.
        chrome.onShowCustomView(View(a), cb) // a second one is ended at once
        assertEquals(1, hidden)
        chrome.onHideCustomView()
        assertNull(holder.parent); assertEquals(2, hidden)
        assertEquals(0, a.window.attributes.flags and FLAG_FULLSCREEN)

        // Leaving the tab pauses the WebView.
        a.tap(R.id.v_GHome)
        assertTrue(s.wasOnPauseCalled())
    }

    @Test fun smallVideoAd() {
        val a = main().get()
        assertNull(ShadowDialog.getLatestDialog())
        a.tap(R.id.v_GMoney)
        val d = ShadowDialog.getLatestDialog()
        // The ad's dialog exists but is no longer showing once the placeholder is in
        // fl_video_feed.
        assertNotNull(d); assertFalse(d.isShowing)
        val ad = a.feed as ADLoader.PlaceholderFragment
        assertSame(a.findViewById(R.id.fl_video_feed), ad.requireView().parent)
        a.lastClickTime = System.currentTimeMillis(); a.tap(R.id.v_GMoney) // inside 500 ms: ignored
        assertSame(d, ShadowDialog.getLatestDialog())
        // Rewound past the guard, the tap loads a new placeholder with a new dialog.
        a.lastClickTime -= 1000; a.tap(R.id.v_GMoney)
        assertNotSame(d, ShadowDialog.getLatestDialog()); assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNotSame(ad, a.feed); assertTrue(a.feed is ADLoader.PlaceholderFragment)
    }

    @Test fun smallVideoWeb() {
        // A videoLiteUrl of type 1 in the stored config switches the tab to
        // SmallVideoWebViewFragment.
        ActSpUtils.setStringSharePref(app, ConfigManager.CONFIG_KEY, """{"videoLiteUrl":{"url":"TZ","type":1}}""")
        val a = main().get(); offline(false)
        a.tap(R.id.v_GMoney)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val f = a.feed as SmallVideoWebViewFragment
        val wv = f.requireView().findViewById<MyWebView>(R.id.vSmallVideoWebView); val s = shadowOf(wv)
        assertEquals(MainActivity.small_video_Url, s.lastLoadedUrl)
        val c = wv.webViewClient
        c.onPageStarted(wv, s.lastLoadedUrl, null); c.onPageStarted(wv, s.lastLoadedUrl, null) // a redirect starts twice
        // Two starts for one load still show a single loading dialog, which finishing the page
        // dismisses.
        assertTrue(f.alertDialog!!.isShowing)
        c.onPageFinished(wv, s.lastLoadedUrl); assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        val loading = f.alertDialog
        offline(); c.onPageStarted(wv, s.lastLoadedUrl, null)
        // An offline start reuses that dialog instead of making another.
        assertSame(loading, f.alertDialog)
        val err = f.requireView().findViewById<View>(R.id.vClError)
        assertEquals(View.VISIBLE, err.visibility); assertEquals(View.GONE, wv.visibility)
        err.performClick()
        assertEquals(View.VISIBLE, err.visibility); assertEquals(0, s.reloadInvocations)
        offline(false); err.performClick()
        assertEquals(View.GONE, err.visibility); assertEquals(View.VISIBLE, wv.visibility)
        assertEquals(1, s.reloadInvocations)
        a.tap(R.id.v_GHome); assertTrue(s.wasOnPauseCalled()); assertFalse(s.wasOnResumeCalled())
        // Leaving the tab pauses the WebView without resuming it. Coming back past the click guard
        // resumes it.
        a.lastClickTime -= 1000; a.tap(R.id.v_GMoney); assertTrue(s.wasOnResumeCalled())
    }
}
