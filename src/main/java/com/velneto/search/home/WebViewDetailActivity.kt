/*
 * Shows the page URL passed in the launching intent inside a WebView, titling the toolbar from the
 * "type" extra and applying a text size stored under the "config"/"textSize" preference.
 * initListener wires the toolbar buttons, a bottom menu dialog for refresh and text size, a
 * WebViewClient that hands non-web schemes to other apps, and a WebChromeClient that drives
 * fullscreen video. init and setTextSize read and write the same preference key, so a chosen size
 * carries over to the next time this screen opens. customView, fullscreenContainer and
 * customViewCallback are set together in showCustomView and cleared together in hideCustomView.
 */
package com.velneto.search.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.RadioButton

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.velneto.search.R
import com.velneto.search.common.base.BaseActivity
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.utils.spReadString
import com.velneto.search.common.utils.spWrite
import com.velneto.search.home.view.fragment.VideoFragment
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_webview_detail_layout.*

class WebViewDetailActivity : BaseActivity() {

    companion object {
        val COVER_SCREEN_PARAMS = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    // Both are read from intent extras in init and stay null when the extra is absent; a null
    // pathUrl means no page is loaded and an unmatched type leaves the title at its layout
    // default.
    var pathUrl: String? = null
    var type: String? = null

    override fun getResourceId(): Int {
        return R.layout.activity_webview_detail_layout
    }

    override fun init() {
        // Records an analytics event each time the screen is initialised.
        MobclickAgent.onEvent(this,"2003search_detail")
        pathUrl = intent.getStringExtra("pathUrl")
        type = intent.getStringExtra("type")
        when (type) {
            "text" -> vIvTitle.text = "热点资讯"
            "video" -> vIvTitle.text = "精选视频"
        }
        // With no stored value the default "center" maps to NORMAL; any other stored string
        // matches no branch and leaves the WebView's own default size.
        when (spReadString("config", "textSize", "center")) {
            "small" -> vWvDetail.settings.textSize = WebSettings.TextSize.SMALLER
            "center" -> vWvDetail.settings.textSize = WebSettings.TextSize.NORMAL
            "large" -> vWvDetail.settings.textSize = WebSettings.TextSize.LARGER
        }
        //设置webview属性
        vWvDetail.settings.javaScriptEnabled = true //设置支持js
        vWvDetail.settings.pluginState = WebSettings.PluginState.ON //支持插件

        //允许混合使用http和https
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting only exists from API 21, so older devices skip it.
            vWvDetail.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        pathUrl?.let {
            vWvDetail.loadUrl(it)
        }

    }

    override fun initListener() {
        vIvLeftBack.setOnClickListener {
            // Goes through the onBackPressed override so it steps back through WebView history
            // first, whereas the close button finishes the activity at once.
            onBackPressed()
        }
        vIvLeftClose.setOnClickListener {
            finish()
        }
        vIvRightMore.setOnClickListener {
            val dialogView =
                LayoutInflater.from(this).inflate(R.layout.dialog_webview_detail_more_layout, null)

            val builder = AlertDialog.Builder(this)
            builder.setView(dialogView)

            // The dialog is created before the listeners are set so the refresh and close lambdas
            // can capture it and dismiss it.
            val dialog = builder.create()
            val vActionRefresh = dialogView.findViewById<ConstraintLayout>(R.id.vActionRefresh)
            val vActionAlterSize = dialogView.findViewById<ConstraintLayout>(R.id.vActionAlterSize)
            val vClClose = dialogView.findViewById<ConstraintLayout>(R.id.vClClose)
            // Opens the size dialog on top without dismissing this menu.
            vActionAlterSize.setOnClickListener {
                setTextSize()
            }
            vActionRefresh.setOnClickListener {
                vWvDetail.reload()
                dialog.dismiss()
            }
            vClClose.setOnClickListener {
                dialog.dismiss()
            }
            // Widens the dialog to full width and pins it to the bottom after create and before
            // show.
            val window = dialog.window
            window?.let {
                it.setGravity(Gravity.BOTTOM)
                val attributes = it.attributes
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                it.attributes = attributes
            }
            dialog.show()
        }
        vWvDetail.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {

                    // 如果url是微信的h5支付格式
                    if (url.startsWith("weixin://wap/pay?")) {
                        try {
                            val successIntent =
                                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(successIntent)
                            return true
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // 支付宝链接解析为Intent打开
                    if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        try {
                            val intent =
                                Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.component = null
                            intent.selector = null
                            startActivity(intent)
                            return true
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // 如果url不是以http或者https开头，用Intent打开
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        try {
                            val browserIntent =
                                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            // NEW_TASK starts the handling app in its own task; SINGLE_TOP reuses
                            // it if it is already on top.
                            browserIntent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            startActivity(browserIntent)
                            return true
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        vWvDetail.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                Log.e("shouldOverrideUrl", "${view?.title}$title")
                // Hides the title view only for a page whose title equals this literal, and shows
                // it again for any other title, so navigating away restores it.
                if (title == "意见反馈") {
                    vTvTitleView.visibility = View.GONE
                } else {
                    vTvTitleView.visibility = View.VISIBLE
                }
            }

            // Supplies an empty full-size frame for the WebView to show while a video loads.
            override fun getVideoLoadingProgressView(): View {
                val frameLayout = FrameLayout(this@WebViewDetailActivity);
                frameLayout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                );
                return frameLayout;
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                showCustomView(view!!, callback!!)
            }

            override fun onHideCustomView() {
                hideCustomView()
            }
        }
    }

    /**
     * 设置字体大小
     */
    private fun setTextSize() {

        val dialogView =
            LayoutInflater.from(this).inflate(R.layout.dialog_setting_size_layout, null)

        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)

        val alertDialog = builder.create()

        val vClClose = dialogView.findViewById<ConstraintLayout>(R.id.vClClose)
        val vRbSize1 = dialogView.findViewById<RadioButton>(R.id.vRbSize1)
        val vRbSize2 = dialogView.findViewById<RadioButton>(R.id.vRbSize2)
        val vRbSize3 = dialogView.findViewById<RadioButton>(R.id.vRbSize3)
        // Each option applies the size immediately, stores it under the key init reads, and closes
        // the dialog.
        vRbSize1.setOnClickListener {
            vWvDetail.settings.textSize = WebSettings.TextSize.SMALLER
            spWrite("config", "textSize", "small")
            alertDialog.dismiss()
        }
        vRbSize2.setOnClickListener {
            vWvDetail.settings.textSize = WebSettings.TextSize.NORMAL
            spWrite("config", "textSize", "center")
            alertDialog.dismiss()
        }
        vRbSize3.setOnClickListener {
            vWvDetail.settings.textSize = WebSettings.TextSize.LARGER
            spWrite("config", "textSize", "large")
            alertDialog.dismiss()
        }
        vClClose.setOnClickListener {
            alertDialog.dismiss()
        }
        // Pre-checks the radio button matching the stored size, defaulting to the middle one.
        when (spReadString("config", "textSize", "center")) {
            "small" -> vRbSize1.isChecked = true
            "center" -> vRbSize2.isChecked = true
            "large" -> vRbSize3.isChecked = true
        }
        val window = alertDialog.window
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            val attributes = it.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = attributes
        }
        alertDialog.show()

    }

    override fun onBackPressed() {
        // Consumes back presses while the WebView has history; only at its first page does the
        // activity handle back itself.
        if (vWvDetail.canGoBack()) {
            vWvDetail.goBack() //返回webView的上一页面
            return
        }
        super.onBackPressed()
    }

    override fun handleBusEventImpl(event: BusEvent) {

    }

    var customView: View? = null
    var fullscreenContainer: FrameLayout? = null
    var customViewCallback: WebChromeClient.CustomViewCallback? = null

    // Opaque black layer for fullscreen video that returns true for every touch, so touches do not
    // reach the views beneath it.
    class FullscreenHolder(ctx: Context) : FrameLayout(ctx) {

        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }

        init {
            setBackgroundColor(Color.parseColor("#000000"))
        }
    }

    // Wraps the WebView's fullscreen view in a FullscreenHolder added to the decor view, so it
    // covers the whole activity content. The callback is kept for hideCustomView to notify later.
    // A request while one is already shown is refused by calling its callback right away.
    private fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }

        // The decor view is cast to FrameLayout so the holder can be stacked above all existing
        // content.
        val decor = window.decorView as FrameLayout
        fullscreenContainer = FullscreenHolder(this)
        fullscreenContainer!!.addView(view, VideoFragment.COVER_SCREEN_PARAMS)
        decor.addView(fullscreenContainer, VideoFragment.COVER_SCREEN_PARAMS)
        customView = view
        setStatusBarVisibility(false)
        customViewCallback = callback

    }

    private fun hideCustomView() {
        // Returns early when nothing is in fullscreen, so a second call does nothing.
        if (customView == null) {
            return
        }
        setStatusBarVisibility(true)
        val decor = window.decorView as FrameLayout
        decor.removeView(fullscreenContainer)
        fullscreenContainer = null
        customView = null
        // Tells the WebView the fullscreen view is gone so its player can leave fullscreen mode.
        if (customViewCallback != null) {
            customViewCallback!!.onCustomViewHidden()
        }
        vWvDetail.visibility = View.VISIBLE
        // Replaces the hide-navigation and immersive flags that setStatusBarVisibility applied.
        vWvDetail.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    // The mask limits setFlags to FLAG_FULLSCREEN: visible=false passes the flag and sets it,
    // visible=true passes 0 and clears it. The system UI flags are set the same way for both
    // values; hideCustomView resets them afterwards.
    private fun setStatusBarVisibility(visible: Boolean) {
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        window?.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        vWvDetail.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
    }
}
