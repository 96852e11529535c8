/*
 * Drives SearchActivity under Robolectric and checks which page each kind of submission opens.
 * open() builds the activity, submit() types text and clicks search, and opened() reads the next
 * started intent, asserts it targets WebViewDetailActivity and returns its pathUrl extra. words()
 * stores hot words as JSON under hostPot, so it must run before the activity that should show them
 * is built.
 */
package com.velneto.search

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.velneto.search.common.utils.Candy
import com.velneto.search.home.WebViewDetailActivity
import com.velneto.search.searchkey.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class SearchTest : AppTestBase() {
    private val engine = "https://yz.m.sm.cn/s?from=YOUR_PARTNER_ID&q="

    /**
     * The first test passes the intent the home screen started instead, so that intent's extras
     * reach the activity.
     */
    private fun open(i: Intent = Intent(app, SearchActivity::class.java)) =
        Robolectric.buildActivity(SearchActivity::class.java, i).setup().get()

    private fun SearchActivity.submit(text: String) {
        findViewById<EditText>(R.id.vEtSearch).setText(text)
        findViewById<View>(R.id.vTvSearch).performClick()
    }

    /** The address the next started screen opens, which must be WebViewDetailActivity. */
    private fun opened(): String? = nextStarted()?.also {
        assertEquals(WebViewDetailActivity::class.java.name, it.component?.className)
    }?.getStringExtra("pathUrl")

    /**
     * For example, words("w0", "w1") stores {"result":["w0","w1"],"start":0}.
     */
    private fun words(vararg w: String) =
        Candy.spWrite("config", "hostPot", """{"result":[${w.joinToString(",") { "\"$it\"" }}],"start":0}""")

    @Test
    fun homeIconSearchesTheHotWord() {
        backend(words = "春天 花")
        words("春天 花")
        val home = main().get()
        assertTrue(waitFor { home.findViewById<TextView>(R.id.vTvSearch).text.toString() == "春天 花" })
        home.findViewById<View>(R.id.v_IvSearchIcon).performClick()
        val search = open(nextStarted()!!)
        assertEquals("春天 花", search.findViewById<EditText>(R.id.vEtSearch).text.toString())
        search.findViewById<View>(R.id.vTvSearch).performClick()
        // The space becomes + and each Chinese character becomes its UTF-8 percent escapes, as in
        // form URL encoding.
        assertEquals(engine + "%E6%98%A5%E5%A4%A9+%E8%8A%B1", opened())
    }

    @Test
    fun addressOpensAsItIs() {
        val search = open()
        val field = search.findViewById<EditText>(R.id.vEtSearch)
        field.setText("www.example.com")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("http://www.example.com", opened())
        search.submit("https://m.example.cn/a?b=1")
        assertEquals("https://m.example.cn/a?b=1", opened())
    }

    @Test
    fun emptyFieldOnlyToasts() {
        val search = open()
        search.submit("")
        // Whitespace-only text counts as empty too: it shows a second toast and starts no screen.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())
        search.submit("   ")
        assertEquals(2, ShadowToast.shownToastCount())
        assertNull(nextStarted())
    }

    @Test
    fun hotWordsTakeTurnsAndSearch() {
        assertEquals(View.GONE, open().findViewById<View>(R.id.vLlHotWords).visibility)
        words("w0", "w1", "w2", "w3", "w4", "w5")
        val ids = listOf(R.id.vTvHotWord1, R.id.vTvHotWord2, R.id.vTvHotWord3, R.id.vTvHotWord4)
        fun shown(a: SearchActivity) = ids.map { a.findViewById<TextView>(it).text.toString() }
        // Each new screen shows the next four words, wrapping over the six. The first shows w0 to
        // w3, the second w4, w5, w0, w1.
        assertEquals(listOf("w0", "w1", "w2", "w3"), shown(open()))
        val second = open()
        assertEquals(listOf("w4", "w5", "w0", "w1"), shown(second))
        second.findViewById<View>(R.id.vTvHotWord2).performClick()
        assertEquals(engine + "w5", opened())
    }
}
