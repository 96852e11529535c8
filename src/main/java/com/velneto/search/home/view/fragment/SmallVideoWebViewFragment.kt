/*
 * Hosts the small-video page in a MyWebView and manages its loading and offline states. A custom
 * WebViewClient shows a modal loading dialog when a page starts and dismisses it when the page
 * finishes. On main-frame load errors it overlays an error layout. With no network it hides the
 * WebView and shows the vClError panel instead, and tapping that panel retries with reload. The
 * alertDialog field is shared by these callbacks. Bus events pause and resume the WebView, and
 * init posts LOADSMALLVIDEOURL after all handlers are installed.
 */
package com.velneto.search.home.view.fragment

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.velneto.search.R
import com.velneto.search.common.base.BaseFragment
import com.velneto.search.common.bean.Bus
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.utils.hasNetwork
import com.velneto.search.common.utils.postEvent
import com.velneto.search.common.utils.toast
import com.velneto.search.common.view.MyWebView

class SmallVideoWebViewFragment:BaseFragment() {
    override fun getResourceId(): Int {
        return R.layout.fragment_small_video_layout_webbiew
    }

    /**
     * Holds the loading dialog currently shown, or null before the first online page start; each
     * online page start dismisses the previous dialog and replaces it.
     */
    var alertDialog: AlertDialog? = null

    override fun init() {

        requireView().findViewById<MyWebView>(R.id.vSmallVideoWebView).webViewClient= object :WebViewClient(){
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Clearing the view and removing all its children drops any error layout that
                // onReceivedError added for an earlier load, so each new load starts without the
                // overlay.
                view?.clearView()
                view?.removeAllViews()
                // When offline, warn the user and swap the WebView for the vClError panel; this
                // branch creates no loading dialog.
                if (!hasNetwork()){
                    toast("检测到未连接网络，请设置")
                    requireView().findViewById<ConstraintLayout>(R.id.vClError).visibility=View.VISIBLE
                    requireView().findViewById<MyWebView>(R.id.vSmallVideoWebView).visibility=View.GONE
                }else{
                    alertDialog?.dismiss()
                    alertDialog = AlertDialog.Builder(activity).create()
                    // A ColorDrawable created with no color is transparent, so only the
                    // loading_layout content shows.
                    alertDialog?.window?.setBackgroundDrawable(ColorDrawable())
                    alertDialog?.setCancelable(false)
                    alertDialog?.show()
                    // Set after show() because AlertDialog installs its own content when it is
                    // first shown, which would replace a layout set earlier.
                    alertDialog?.setContentView(R.layout.loading_layout)
                    alertDialog?.setCanceledOnTouchOutside(false)
                }

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Dismisses only an existing dialog that is still showing.
                if (alertDialog != null && alertDialog?.isShowing!!) alertDialog?.dismiss()
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // 在断网的情况下，加载error页面
                // ，同时，希望判断是当前窗口才用这个error页面，即判断是不是mainFrame
                if (request.isForMainFrame) {
                    // Index 0 with MATCH_PARENT sizing makes the error layout fill the WebView; it
                    // stays until the next onPageStarted removes all child views.
                    view.addView(
                        View.inflate(view.context, R.layout.webview_error_layout, null), 0,
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                }
            }
        }

        // Tapping the error panel works as a retry. If still offline the panel stays; otherwise
        // the WebView is shown again and reloaded, which runs onPageStarted once more.
        requireView().findViewById<ConstraintLayout>(R.id.vClError).setOnClickListener {
            if (!hasNetwork()){
                requireView().findViewById<ConstraintLayout>(R.id.vClError).visibility=View.VISIBLE
                requireView().findViewById<MyWebView>(R.id.vSmallVideoWebView).visibility=View.GONE
            }else{
                requireView().findViewById<ConstraintLayout>(R.id.vClError).visibility=View.GONE
                requireView().findViewById<MyWebView>(R.id.vSmallVideoWebView).visibility=View.VISIBLE
                requireView().findViewById<MyWebView>(R.id.vSmallVideoWebView).reload()
            }
        }

        // Posted last, once the WebViewClient and the retry handler are already in place.
        postEvent(Bus.LOADSMALLVIDEOURL)

    }

    /**
     * Resumes or pauses the WebView on the matching bus acts; any other act is ignored.
     */
    override fun handleBusEventImpl(event: BusEvent) {
        when (event.act) {
            Bus.SMALL_VIDEO_RESUME_NOTICE -> {
                requireView().findViewById<MyWebView>(R.id.vSmallVideoWebView)?.onResume()
            }
            Bus.SMALL_VIDEO_STOP_NOTICE -> {
                requireView().findViewById<MyWebView>(R.id.vSmallVideoWebView)?.onPause()
            }
        }
    }
}
