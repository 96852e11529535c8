package com.velneto.search.mine

import android.webkit.WebViewClient
import com.velneto.search.R
import com.velneto.search.common.base.BaseActivity
import com.velneto.search.common.bean.BusEvent
import kotlinx.android.synthetic.main.activity_privacy_policy_layout.*

/**
 * The feedback page, on the same site as the agreement and policy pages.
 */
class HelpAndSuggDetailActivity : BaseActivity() {

    override fun getResourceId(): Int {
        return R.layout.activity_privacy_policy_layout
    }

    override fun init() {
        vTvTitleView.setLeftToBack(this)
        vTvTitleView.setTitle("意见反馈")
        vWvContent.settings.javaScriptEnabled = true
        vWvContent.webViewClient = WebViewClient()
        vWvContent.loadUrl("http://cms.app-site.example/searchFeedback.html")
    }

    override fun initListener() {
    }

    override fun onBackPressed() {
        if (vWvContent.canGoBack()) {
            vWvContent.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun handleBusEventImpl(busEvent: BusEvent) {
    }

}
