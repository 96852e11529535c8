/*
 * Checks WebViewDetailActivity and the CMS pages reached from About and the Mine tab. detail()
 * builds the detail screen for one article with a chosen type extra. web finds vWvDetail or else
 * vWvContent, so the same helpers serve the policy and feedback screens. Asserts read the WebView
 * shadow, the latest dialog, and the intents started for links the WebView should not load.
 */
package com.velneto.search

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings.TextSize
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.TextView
import com.velneto.search.common.utils.Candy
import com.velneto.search.home.WebViewDetailActivity
import com.velneto.search.mine.AboutActivity
import com.velneto.search.mine.HelpAndSuggDetailActivity
import com.velneto.search.mine.PrivacyPolicyActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class WebPagesTest : AppTestBase() {
    /**
     * type picks the title: text shows 热点资讯 and video shows 精选视频.
     */
    private fun detail(type: String = "text") = Robolectric.buildActivity(WebViewDetailActivity::class.java,
        Intent(app, WebViewDetailActivity::class.java).putExtra("pathUrl", "https://n.example/1").putExtra("type", type))
        .setup().get()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    private val Activity.web get() = findViewById<WebView>(R.id.vWvDetail) ?: findViewById(R.id.vWvContent)

    @Test fun detailPage() {
        // Written before the screen is built, because the WebView takes its size from it at start;
        // large gives TextSize.LARGER.
        Candy.spWrite("config", "textSize", "large")
        val a = detail(); val s = shadowOf(a.web)
        assertEquals("https://n.example/1", s.lastLoadedUrl)
        assertEquals("热点资讯", a.findViewById<TextView>(R.id.vIvTitle).text.toString())
        assertEquals(TextSize.LARGER, a.web.settings.textSize)
        s.pushEntryToHistory(s.lastLoadedUrl); s.pushEntryToHistory("https://n.example/2")
        // With two history entries, back steps the WebView and keeps the screen. With none left,
        // the next back finishes it.
        a.click(R.id.vIvLeftBack)
        assertEquals(1, s.goBackInvocations); assertFalse(a.isFinishing)
        a.click(R.id.vIvLeftBack); assertTrue(a.isFinishing)
        val v = detail("video")
        assertEquals("精选视频", v.findViewById<TextView>(R.id.vIvTitle).text.toString())
        v.click(R.id.vIvLeftClose); assertTrue(v.isFinishing)
    }

    @Test fun moreMenu() {
        val a = detail(); val s = shadowOf(a.web)
        fun more(): Dialog { a.click(R.id.vIvRightMore); return ShadowDialog.getLatestDialog() }
        // Refresh reloads the page and closes the menu.
        var m = more(); m.click(R.id.vActionRefresh)
        assertEquals(1, s.reloadInvocations); assertFalse(m.isShowing)
        m = more()
        // The menu stays open while the size dialog opens twice. First vRbSize2 is checked, and
        // picking vRbSize1 closes the dialog. Then vRbSize1 is checked and close is pressed.
        for (check in listOf(R.id.vRbSize2, R.id.vRbSize1)) {
            m.click(R.id.vActionAlterSize)
            val size = ShadowDialog.getLatestDialog()
            assertTrue(size.findViewById<RadioButton>(check).isChecked)
            size.click(if (check == R.id.vRbSize2) R.id.vRbSize1 else R.id.vClClose)
            assertFalse(size.isShowing)
        }
        // The choice outlives the dialog: the WebView uses SMALLER and the config holds small.
        assertEquals(TextSize.SMALLER, a.web.settings.textSize)
        assertEquals("small", Candy.spReadString("config", "textSize"))
        assertTrue(m.isShowing); m.click(R.id.vClClose); assertFalse(m.isShowing)
    }

    @Test fun links() {
        val a = detail(); val c = a.web.webViewClient
        // weixin and alipays links are started as intents carrying that data, and the alipays one
        // also has CATEGORY_BROWSABLE. tel: opens with ACTION_VIEW in a new task. Plain https
        // returns false, so the WebView loads it and nothing starts.
        assertTrue(c.shouldOverrideUrlLoading(a.web, "weixin://wap/pay?prepayid=1"))
        assertEquals("weixin://wap/pay?prepayid=1", nextStarted()!!.dataString)
        assertTrue(c.shouldOverrideUrlLoading(a.web, "alipays://platformapi/startApp?appId=9"))
        val ali = nextStarted()!!
        assertEquals("alipays://platformapi/startApp?appId=9", ali.dataString)
        assertTrue(ali.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertTrue(c.shouldOverrideUrlLoading(a.web, "tel:10086"))
        val tel = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW to "tel:10086", tel.action to tel.dataString)
        assertNotEquals(0, tel.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertFalse(c.shouldOverrideUrlLoading(a.web, "https://n.example/3"))
        assertNull(nextStarted())
    }

    @Test fun feedbackTitleHidesBar() {
        val a = detail(); val bar = a.findViewById<View>(R.id.vTvTitleView)
        // A page titled 意见反馈 hides the title bar, and any other title shows it again.
        a.web.webChromeClient!!.onReceivedTitle(a.web, "意见反馈")
        assertEquals(View.GONE, bar.visibility)
        a.web.webChromeClient!!.onReceivedTitle(a.web, "新闻")
        assertEquals(View.VISIBLE, bar.visibility)
    }

    @Test fun policyAndFeedbackPages() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Each About row starts PrivacyPolicyActivity for its page. The bar's second child shows
        // the received title, and its first child finishes the screen.
        for ((row, page) in listOf(R.id.vServiceAgreementView to "searchAgreement", R.id.vPrivacyPolicyView to "searchPolicy")) {
            about.click(row)
            val p = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, nextStarted()).setup().get()
            assertEquals("http://cms.app-site.example/$page.html", shadowOf(p.web).lastLoadedUrl)
            val bar = p.findViewById<ViewGroup>(R.id.vTvTitleView)
            p.web.webChromeClient!!.onReceivedTitle(p.web, page)
            assertEquals(page, (bar.getChildAt(1) as TextView).text.toString())
            bar.getChildAt(0).performClick(); assertTrue(p.isFinishing)
        }
        // The feedback page is reached through the Mine tab's vSuggestView row.
        val m = main().get(); m.click(R.id.v_GMine); m.click(R.id.vSuggestView)
        val h = Robolectric.buildActivity(HelpAndSuggDetailActivity::class.java, nextStarted()).setup().get()
        assertEquals("http://cms.app-site.example/searchFeedback.html", shadowOf(h.web).lastLoadedUrl)
    }
}
