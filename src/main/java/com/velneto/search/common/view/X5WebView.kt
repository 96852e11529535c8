/*
 * Subclasses the X5 WebView so that views inflated from layout with attributes get JavaScript, DOM
 * storage, caching, zoom and cookie settings, and report page-load progress to an optional
 * callback. Only the two-argument constructor runs this setup. Progress flows from the chrome
 * client into progressCallBack, which callers may assign at any time.
 */
package com.velneto.search.common.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log

import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

class X5WebView : WebView {

    /**
     * Read on every progress event, so it can be set or cleared after construction; while null,
     * progress is ignored.
     */
    var progressCallBack: ((Int) -> Unit)? = null

    /**
     * Runs neither the settings nor the progress client, so views built this way keep the engine
     * defaults.
     */
    constructor(context: Context) : super(context) {
        setBackgroundColor(85621)
    }

    /**
     * Settings are applied before the client is registered, once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initWebViewSettings()
        setCallback()
        view.isClickable = true
    }

    // 初始化设置
    private fun initWebViewSettings() {
        val setting = settings
        setting.javaScriptEnabled = true
        setting.allowFileAccess = true
        setting.builtInZoomControls = true
        setting.useWideViewPort = true
        setting.javaScriptCanOpenWindowsAutomatically = true
        setting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        /**
         * DOM相关
         */
        // 开启DOM存储
        setting.domStorageEnabled = true
        // 开启定位
        setting.setGeolocationEnabled(true)
        // 应用可以有缓存
        setting.setAppCacheEnabled(true)
        setting.setAllowFileAccess(true)
        setting.setDatabaseEnabled(true)

        // The sync manager instance is created before the cookie manager is used.
        CookieSyncManager.createInstance(context)
        val manager = CookieManager.getInstance()
        setting.setAppCacheMaxSize(Long.MAX_VALUE)
        setting.setPluginState(WebSettings.PluginState.ON_DEMAND)
        setting.setCacheMode(WebSettings.LOAD_DEFAULT)
        manager.setAcceptCookie(true)
        // 设置可以支持缩放
        setting.setSupportZoom(true)
        setting.setSavePassword(true)
        setting.setSaveFormData(true)
        setting.setUserAgentString(setting.userAgentString)
        Log.i("TAG", "uag = ${setting.userAgentString}")

        try {
            // Third-party cookies are enabled only on Lollipop or newer; an exception here is
            // printed, and the settings applied above stay in effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context)
                CookieSyncManager.getInstance().sync()
                val manager = CookieManager.getInstance()
                manager.setAcceptThirdPartyCookies(this, true)
                manager.acceptThirdPartyCookies(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setCallback() {
        setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView?, newProgress: Int) {
                // The callback gets the value unchanged, before the base handler runs.
                progressCallBack?.invoke(newProgress)
                super.onProgressChanged(webView, newProgress)
            }
        })
    }
}
