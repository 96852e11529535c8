/*
 * Sets up a WebView once, at construction, for responsive pages. It turns on JavaScript, zoom, DOM
 * storage, database and app cache, geolocation and form data, and accepts cookies. On Lollipop and
 * later it also allows mixed content and third-party cookies. No other methods exist, so every
 * setting is fixed when the view is inflated or created.
 */
package com.velneto.search.common.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView

class MyWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    val TAG = "MyWebView"

    init {
        init()
    }


    /**
     * Runs from the init block, so every setting below is in place before the owner loads any URL.
     */
    private fun init() {
        val webSettings = settings
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //自适应屏幕
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true

        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        //设置支持多窗口
        webSettings.javaScriptCanOpenWindowsAutomatically = true


        // This second assignment replaces the SINGLE_COLUMN value set above, so NARROW_COLUMNS is
        // the layout algorithm in effect.
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        //缓存 允许H5使用DOM Storage API
        webSettings.domStorageEnabled = true

        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);

        CookieManager.getInstance()
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        // Mixed-content mode only exists from Lollipop on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
        }

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        //支持缩放(适配到当前屏幕)
        webSettings.setSupportZoom(true)
        //设置是否记住密码
        webSettings.savePassword = true
        webSettings.saveFormData = true
        Log.i("TAG", "uag = " + webSettings.getUserAgentString());
        // Cookie syncing and third-party cookies sit in a try block so that any exception is
        // printed and construction still finishes. The check limits this to Lollipop and later,
        // where setAcceptThirdPartyCookies is available.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
                val cookieManager: CookieManager = CookieManager.getInstance();
                cookieManager.setAcceptThirdPartyCookies(this, true);
                cookieManager.acceptThirdPartyCookies(this);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        webSettings.setSupportZoom(true);

    }

}
