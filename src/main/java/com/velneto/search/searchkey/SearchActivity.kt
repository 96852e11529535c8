/*
 * Runs the search screen: the edit box is prefilled from the "key" extra, and four hot-word
 * buttons are filled from getFourHostPotList. The search button, the keyboard's search action and
 * each hot-word tap all lead to search(). search() trims the text, turns it into an address and
 * hands that to RequesetSuggestHelper.requestBrowser. When no hot words are stored, the hot-word
 * block is hidden.
 */
package com.velneto.search.searchkey

import android.view.View
import android.view.inputmethod.EditorInfo
import com.velneto.search.MainActivity
import com.velneto.search.R
import com.velneto.search.common.base.BaseActivity
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.helper.RequesetSuggestHelper
import com.velneto.search.common.utils.getFourHostPotList
import com.velneto.search.common.utils.isUrl
import com.velneto.search.common.utils.toast
import kotlinx.android.synthetic.main.activity_search_layout.*
import java.net.URLEncoder

class SearchActivity : BaseActivity() {

    override fun getResourceId(): Int {
        return R.layout.activity_search_layout
    }

    override fun init() {
        val key = intent.getStringExtra("key")
        if (!key.isNullOrEmpty()) {
            vEtSearch.setText(key)
            // This puts the cursor after the prefilled text, so typing continues from the end.
            vEtSearch.setSelection(key.length)
        }
        // Each opening takes the next four stored hot words; with none stored the block is hidden.
        val words = getFourHostPotList()
        if (words == null) {
            vLlHotWords.visibility = View.GONE
        } else {
            // Indexes 0 to 3 are read, so a non-null list must hold at least four words.
            listOf(vTvHotWord1, vTvHotWord2, vTvHotWord3, vTvHotWord4).forEachIndexed { i, tv ->
                tv.text = words[i]
                // Each listener captures its own word from this opening, not whatever the button
                // shows later.
                tv.setOnClickListener { search(words[i]) }
            }
        }
    }

    override fun initListener() {
        vTvBack.setOnClickListener { finish() }
        vTvSearch.setOnClickListener { search(vEtSearch.text.toString()) }
        // Returning true consumes the search action; any other action returns false and keeps its
        // default handling.
        vEtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(vEtSearch.text.toString())
                true
            } else {
                false
            }
        }
    }

    /**
     * An address opens as it is (http:// added when it has no scheme); other text goes to the
     * search engine in place of %s.
     */
    private fun search(input: String) {
        val text = input.trim()
        // Whitespace-only input such as "  " trims to empty, so it only shows the toast and opens
        // nothing.
        if (text.isEmpty()) {
            toast("请输入搜索内容")
            return
        }
        val address = if (isUrl(text)) {
            if (text.contains("://")) text else "http://$text"
        } else {
            // URLEncoder turns "a b" into "a+b", and replace substitutes it for every %s in the
            // engine template.
            MainActivity.searchengin.replace("%s", URLEncoder.encode(text, "UTF-8"))
        }
        RequesetSuggestHelper.requestBrowser(this, address, false)
    }

    override fun handleBusEventImpl(busEvent: BusEvent) {
    }

}
