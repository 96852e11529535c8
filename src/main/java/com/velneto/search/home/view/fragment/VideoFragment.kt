/*
 * Shows web video pages in a WebView, swaps in error views when the device is offline or the main
 * page fails, and moves HTML5 video into an app-level fullscreen overlay. init resizes the WebView
 * and installs a WebViewClient for loading and error handling. It then posts LOADVIDEOURL on the
 * bus and installs a WebChromeClient whose fullscreen callbacks go to showCustomView and
 * hideCustomView. Those two methods share customView, fullscreenContainer and customViewCallback:
 * show fills them and puts a black FullscreenHolder over the activity's decor view, and hide
 * removes the holder. Bus events pause and resume the WebView.
 */
package com.velneto.search.home.view.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velneto.search.R
import com.velneto.search.common.base.BaseFragment
import com.velneto.search.common.bean.Bus
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.utils.Candy
import com.velneto.search.common.utils.hasNetwork
import com.velneto.search.common.utils.postEvent
import com.velneto.search.common.utils.toast
import com.velneto.search.common.view.MyWebView
import com.velneto.search.searchkey.SearchActivity

class VideoFragment : BaseFragment() {

    /**
     * Set at the start of init. It is the context for the loading view and the window whose decor
     * view gets the overlay, so reading it before init throws.
     */
    lateinit var mContent: Activity
    /**
     * Non-null only while fullscreen video is shown. showCustomView sets it and hideCustomView
     * clears it, and both methods use it as the fullscreen guard.
     */
    var customView: View? = null
    var fullscreenContainer: FrameLayout? = null
    var customViewCallback: WebChromeClient.CustomViewCallback? = null

    companion object {

        /**
         * One shared fill-parent params object, used both for the video view inside the holder and
         * for the holder inside the decor view.
         */
        val COVER_SCREEN_PARAMS = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    override fun init() {
        mContent = requireActivity()

        //调整布局
        val params = requireView().findViewById<MyWebView>(R.id.vWebView)
            .layoutParams as ConstraintLayout.LayoutParams
        params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        // The WebView is made 400 taller than the screen in Candy's units, so a screenHeight of
        // 1920 gives 2320.
        params.height = Candy.screenHeight + 400        //屏幕高
        requireView().findViewById<MyWebView>(R.id.vWebView).layoutParams = params

        requireView().findViewById<MyWebView>(R.id.vWebView).settings.javaScriptEnabled = true
        requireView().findViewById<MyWebView>(R.id.vWebView).webViewClient = object :
            WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Clears old content and child views on every page start, including an error view
                // added by onReceivedError, so a reload removes it.
                view?.clearView()
                view?.removeAllViews()
                // The network is checked on every page start. When offline, the WebView is hidden
                // behind the vClError panel, whose click handler below retries.
                if (!hasNetwork()) {
                    toast("检测到未连接网络，请设置")
                    requireView().findViewById<ConstraintLayout>(R.id.vClError).visibility =
                        View.VISIBLE
                    requireView().findViewById<MyWebView>(R.id.vWebView).visibility = View.GONE
                }
            }

            // Returning true keeps navigation inside this WebView, which loads the URL itself
            // instead of passing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Only main-frame failures show the error layout; failed subresources are ignored.
                // The view is inserted at index 0, and tapping it reloads the page.
                if (request.isForMainFrame) {
                    val errorView: View = View.inflate(view.context, R.layout.webview_error_layout, null)
                    view.addView(errorView, 0, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT))
                    errorView.setOnClickListener {
                        requireView().findViewById<MyWebView>(R.id.vWebView).reload()
                    }
                }
            }
        }
        // Posted after the WebViewClient is set. The WebChromeClient is attached further down in
        // this method.
        postEvent(Bus.LOADVIDEOURL)

        requireView().findViewById<TextView>(R.id.vTvSearch).setOnClickListener {
            startActivity(Intent(getActivity(), SearchActivity::class.java))
        }

        // This icon acts as a back button and does nothing when the WebView has no history.
        requireView().findViewById<TextView>(R.id.v_IvSearchIcon).setOnClickListener {
            if (requireView().findViewById<MyWebView>(R.id.vWebView).canGoBack())
                requireView().findViewById<MyWebView>(R.id.vWebView).goBack()        //goBack()表示返回WebView的上一页面
        }

        // Retry for the offline panel. If the network is still missing it toasts again and keeps
        // the panel; otherwise it shows the WebView and reloads it.
        requireView().findViewById<ConstraintLayout>(R.id.vClError).setOnClickListener {
            if (!hasNetwork()) {
                toast("检测到未连接网络，请设置")
                requireView().findViewById<ConstraintLayout>(R.id.vClError).visibility =
                    View.VISIBLE
                requireView().findViewById<MyWebView>(R.id.vWebView).visibility = View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.vClError).visibility = View.GONE
                requireView().findViewById<MyWebView>(R.id.vWebView).visibility = View.VISIBLE
                requireView().findViewById<MyWebView>(R.id.vWebView).reload()
            }
        }

        requireView().findViewById<MyWebView>(R.id.vWebView).webChromeClient =
            object : WebChromeClient() {

                // 视频加载时显示的空白视图
                override fun getVideoLoadingProgressView(): View? {
                    // An empty full-size frame replaces the default progress view while video
                    // loads.
                    val frameLayout = FrameLayout(mContent)
                    frameLayout.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    return frameLayout
                }

                // 视频播放全屏
                override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                    // The !! throws if the framework passes a null view or callback.
                    showCustomView(view!!, callback!!)
                }

                // 视频退出全屏播放
                override fun onHideCustomView() {
                    hideCustomView()
                }

            }

    }

    /**
     * Lets other components pause and resume the WebView through bus events.
     */
    override fun handleBusEventImpl(event: BusEvent) {
        when (event.act) {
            Bus.VIDEO_RESUME_NOTICE -> {
                requireView().findViewById<MyWebView>(R.id.vWebView)?.onResume()
            }
            Bus.VIDEO_STOP_NOTICE -> {
                requireView().findViewById<MyWebView>(R.id.vWebView)?.onPause()
            }
        }
    }

    /**
     * 自定义视频播放铺满全屏
     */
    private fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // A second fullscreen request while one is active is refused at once by telling its
            // callback it was hidden.
            callback.onCustomViewHidden()
            return
        }
        // The cast assumes the decor view is a FrameLayout and throws otherwise.
        val decor = mContent.window.decorView as FrameLayout
        fullscreenContainer = FullscreenHolder(requireActivity())
        // The video view goes into the holder, and the holder covers the whole window above all
        // other content.
        fullscreenContainer!!.addView(view, COVER_SCREEN_PARAMS)
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS)
        customView = view
        setStatusBarVisibility(false)
        customViewCallback = callback
    }

    /**
     * 复原普通播放状态
     */
    private fun hideCustomView() {
        if (customView == null) {
            return
        }
        // Restores the window flags before removing the overlay. customViewCallback is not
        // cleared, but customView being null stops a repeat.
        setStatusBarVisibility(true)
        val decor = getActivity()?.window?.decorView as FrameLayout
        decor.removeView(fullscreenContainer)
        fullscreenContainer = null
        customView = null
        // Tells the WebView that fullscreen has ended so it can take the video back.
        customViewCallback?.onCustomViewHidden()
        requireView().findViewById<MyWebView>(R.id.vWebView).visibility = View.VISIBLE
        // Replaces the hide-navigation and immersive flags that setStatusBarVisibility(true) set
        // just before with layout-stable only.
        requireView().findViewById<MyWebView>(R.id.vWebView).systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE

    }

    /**
     * 设置是否全屏
     */
    private fun setStatusBarVisibility(visible: Boolean) {
        // setFlags with the FLAG_FULLSCREEN mask changes only that bit: 0 clears it and
        // FLAG_FULLSCREEN sets it.
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        getActivity()?.window?.setFlags(
            flag,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Both the visible and the hidden call set these flags. On exit, hideCustomView overwrites
        // them afterwards.
        requireView().findViewById<MyWebView>(R.id.vWebView).systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or  // hide nav bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE
    }

    class FullscreenHolder(ctx: Context) : FrameLayout(ctx) {
        /**
         * Consumes every touch that reaches the holder, so touches never pass to views beneath the
         * overlay; the video child still gets them first.
         */
        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }

        init {
            // Black shows around video that does not fill the screen.
            setBackgroundColor(ctx.resources.getColor(android.R.color.black))
        }
    }

    override fun getResourceId(): Int {
        return R.layout.fragment_video_layout
    }


}
