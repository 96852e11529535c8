package com.velneto.search.mine

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velneto.search.R
import com.velneto.search.common.base.BaseActivity
import com.velneto.search.common.bean.BusEvent
import kotlinx.android.synthetic.main.activity_privacy_policy_layout.*

/**
 * Shows the page given by the "url" extra (the service agreement or the privacy policy).
 */
open class PrivacyPolicyActivity : BaseActivity() {

    override fun getResourceId(): Int {
        return R.layout.activity_privacy_policy_layout
    }

    override fun init() {
        vTvTitleView.setLeftToBack(this)
        vWvContent.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links in this web view.
        vWvContent.webViewClient = WebViewClient()
        // The bar shows the page's own title.
        vWvContent.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                vTvTitleView.setTitle(title)
            }
        }
        intent.getStringExtra("url")?.let {
            vWvContent.loadUrl(it)
        }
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
