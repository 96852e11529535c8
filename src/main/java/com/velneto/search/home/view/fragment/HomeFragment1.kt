/*
 * Builds the home tab: two rows of equal-width shortcut labels that open fixed links through the
 * browser helper, an embedded web page inside a scroll container with pinned sections, and a
 * search bar whose text cycles through hot words. The web view client stops the page itself from
 * following links and sends each one to a detail screen. Offline and load-failure states swap in
 * an error layout, and tapping that layout retries the load. Three paths must toggle the web
 * view's consecutive flag, the menu and the top button together: the sticky listener, the top
 * button and the HOME_TO_TOP event. The hot-word loop must be cancelled in onDestroyView.
 */
package com.velneto.search.home.view.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velneto.search.R
import com.velneto.search.common.base.BaseFragment
import com.velneto.search.common.bean.Bus
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.helper.RequesetSuggestHelper
import com.velneto.search.common.utils.hasNetwork
import com.velneto.search.common.utils.playHostPot
import com.velneto.search.common.utils.postEvent
import com.velneto.search.common.utils.toast
import com.velneto.search.common.utils.Utils
import com.velneto.search.common.view.ConsecutiveScrollerLayout
import com.velneto.search.common.view.NestedScrollWebView
import com.velneto.search.home.WebViewDetailActivity
import com.velneto.search.searchkey.SearchActivity
import com.umeng.analytics.MobclickAgent

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeFragment1 : BaseFragment() {

    /**
     * Holds the hot word currently shown in the search bar. It stays null until the loop sets the
     * first word, and the search icon passes it to the search screen.
     */
    var searchStr: String? = null
    /**
     * Keeps the handle of the hot-word loop so that onDestroyView can cancel it.
     */
    private var hostPotJob: Job? = null
    /**
     * Labels for the first shortcut row. Each label at index i opens menu1a_click[i], so both
     * arrays must keep the same length and order.
     */
    val menu1a = arrayOf("网址", "新闻", "小说", "影视", "应用")
    /**
     * Links matched to menu1a by index. Tapping the third label, for example, opens the third
     * entry.
     */
    val menu1a_click = arrayOf(
        "http://redirect.example:8088/send/redirect?key=13",
        "http://redirect.example:8088/send/redirect?key=14",
        "http://redirect.example:8088/send/redirect?key=15",
        "http://redirect.example:8088/send/redirect?key=16",
        "http://redirect.example:8088/send/redirect?key=17"
    )
    /**
     * Labels for the second shortcut row, matched by index to menu2a_click in the same way as the
     * first row.
     */
    val menu2a = arrayOf("地图", "工具", "音乐", "图片", "财运")
    val menu2a_click = arrayOf(
        "http://redirect.example:8088/send/redirect?key=18",
        "http://redirect.example:8088/send/redirect?key=19",
        "http://redirect.example:8088/send/redirect?key=20",
        "http://redirect.example:8088/send/redirect?key=22",
        "http://redirect.example:8088/send/redirect?key=23"
    )

    /**
     * Builds the views and clients first, then starts the hot-word loop, then wires the click
     * handlers. Each step reads the view through requireView, so init can only run once the
     * fragment's view exists. The call at the end reports a page-view event to the analytics
     * library.
     */
    override fun init() {
        initWebView()
        refreshHostPot()
        initEvent()
        MobclickAgent.onEvent(getContext(), "2002home_page");
    }

    private fun initWebView() {
        // Width 0 with weight 1 gives the five labels five equal columns across the row.
        for ((index, value) in menu1a.withIndex()) {
            val textView = TextView(activity).apply {
                setTextColor(resources.getColor(R.color.main_gray_text_color))
                setTextSize(16f)
                text = value
                gravity = Gravity.CENTER
            }
            val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
                weight = 1f
            }
            requireView().findViewById<LinearLayout>(R.id.menu1).addView(textView, layoutParams)
            textView.setOnClickListener {
                // The click captures index from the loop, so each label opens its own link rather
                // than the last one.
                RequesetSuggestHelper.requestBrowser(activity!!, menu1a_click[index],false)
            }
        }
        for ((index, value) in menu2a.withIndex()) {
            val textView = TextView(activity).apply {
                setTextColor(resources.getColor(R.color.main_gray_text_color))
                setTextSize(16f)
                text = value
                gravity = Gravity.CENTER
            }
            val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
                weight = 1f
            }
            requireView().findViewById<LinearLayout>(R.id.menu2).addView(textView, layoutParams)
            textView.setOnClickListener {

                RequesetSuggestHelper.requestBrowser(activity!!, menu2a_click[index],false)

            }
        }
        // JavaScript is turned on for the embedded page; the same view is looked up again for each
        // setting below.
        val settings = requireView().findViewById<NestedScrollWebView>(R.id.hWebView).settings
        settings.javaScriptEnabled = true
        requireView().findViewById<NestedScrollWebView>(R.id.hWebView).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Clearing the child views at the start of each load also removes any error layout
                // that onReceivedError inserted during an earlier failed load.
                view?.clearView()
                view?.removeAllViews()
                // When offline, the web view is hidden and the error layout is shown; tapping that
                // layout runs the retry in initEvent.
                if (!hasNetwork()) {
                    toast("检测到未连接网络，请设置")
                    requireView().findViewById<ConstraintLayout>(R.id.vClError).visibility = View.VISIBLE
                    requireView().findViewById<NestedScrollWebView>(R.id.hWebView).visibility = View.GONE
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // Returning true keeps this web view on its current page. Every link opens in
                // WebViewDetailActivity instead, with the URL under "pathUrl" and the type "text".
                startActivity(
                    Intent(activity, WebViewDetailActivity::class.java)
                        .putExtra("pathUrl", url)
                        .putExtra("type","text")
                )
                return true
            }
            // While the page can go back, the back key and the home tab take it back a page.
            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                postEvent(if (view.canGoBack()) Bus.MAIN_CANNOTBACK_NOTICE else Bus.MAIN_BACKABLE_NOTICE)
            }
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only a failure of the main document shows the error layout; failed sub-resources
                // are ignored. It is inserted at index 0 and fills the web view.
                if (request.isForMainFrame) {
                    view.addView(
                        View.inflate(view.context, R.layout.webview_error_layout, null),
                        0, LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                }
            }
        }
        requireView().findViewById<NestedScrollWebView>(R.id.hWebView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Each progress step asks the scroll container to recheck its layout, so it can
                // adjust as the page content grows during loading.
                if (requireView().findViewById<ConsecutiveScrollerLayout>(R.id.scrollerLayout) != null) {
                    requireView().findViewById<ConsecutiveScrollerLayout>(R.id.scrollerLayout)
                        .checkLayoutChange()
                }
            }
        }
        requireView().findViewById<ConsecutiveScrollerLayout>(R.id.scrollerLayout).apply {
            setOnPermanentStickyChangeListener(object : ConsecutiveScrollerLayout.OnPermanentStickyChangeListener {
                override fun onStickyChange(it: List<View>) {
                    // With fewer than two permanently sticky views, the web view goes back to
                    // scrolling together with the container, the top button is hidden and the menu
                    // is shown again.
                    if (it.size < 2) {
                        val layoutParams: ConsecutiveScrollerLayout.LayoutParams =
                            requireView().findViewById<NestedScrollWebView>(R.id.hWebView)
                                .layoutParams as ConsecutiveScrollerLayout.LayoutParams
                        layoutParams.isConsecutive = true
                        requireView().findViewById<NestedScrollWebView>(R.id.hWebView)?.run {
                            this.layoutParams = layoutParams
                        }
                        requireView().findViewById<ImageView>(R.id.top).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.menulayout).visibility = View.VISIBLE

                    } else {
                        it?.run {
                            forEach {
                                // When the web view is pinned, it is made non-consecutive so it
                                // scrolls its own content, the menu is hidden and the top button shown.
                                if (it is NestedScrollWebView) {
                                    val layoutParams: ConsecutiveScrollerLayout.LayoutParams =
                                        it.layoutParams as ConsecutiveScrollerLayout.LayoutParams
                                    layoutParams.isConsecutive = false
                                    it.layoutParams = layoutParams
                                    requireView().findViewById<LinearLayout>(R.id.menulayout).visibility = View.GONE
                                    requireView().findViewById<ImageView>(R.id.top).visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            })
        }
        // Undoes the pinned state: it scrolls back to vLayout, makes the web view consecutive
        // again and restores the menu. These are the same steps as the HOME_TO_TOP case in
        // handleBusEventImpl, so both places must be changed together.
        requireView().findViewById<ImageView>(R.id.top).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<ImageView>(R.id.top).visibility = View.GONE
                requireView().findViewById<ConsecutiveScrollerLayout>(R.id.scrollerLayout)
                    .scrollToChild(requireView().findViewById<LinearLayout>(R.id.vLayout))
                val layoutParams: ConsecutiveScrollerLayout.LayoutParams =
                    requireView().findViewById<NestedScrollWebView>(R.id.hWebView)
                        .layoutParams as ConsecutiveScrollerLayout.LayoutParams
                layoutParams.isConsecutive = true
                requireView().findViewById<NestedScrollWebView>(R.id.hWebView)?.run {
                    this.layoutParams = layoutParams
                }
                requireView().findViewById<LinearLayout>(R.id.menulayout).visibility = View.VISIBLE
            }
        })
        // Posted last, after the clients and listeners above are installed.
        postEvent(Bus.LOADHOMEURL)
    }


    private fun initEvent() {
        requireView().findViewById<TextView>(R.id.vTvSearch).setOnClickListener {
            // Utils.isCheckFastClick guards against repeated taps, so the search screen is not
            // opened twice.
            if (Utils.isCheckFastClick()) {
                MobclickAgent.onEvent(getContext(), "2002home_searchfocus");
                startActivity(Intent(activity, SearchActivity::class.java))
            }
        }
        requireView().findViewById<ImageView>(R.id.v_IvSearchIcon).setOnClickListener{
            if (Utils.isCheckFastClick()) {
                MobclickAgent.onEvent(getContext(), "2002home_clicksearch");
                // Unlike the text tap above, this passes the current hot word under "key". The
                // value is null if no word has been shown yet.
                startActivity(Intent(activity, SearchActivity::class.java).putExtra("key", searchStr))
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.vClError).setOnClickListener {
            // A tap on the error layout retries the load. Offline, it keeps the error layout shown
            // and repeats the toast. Online, it shows the web view, reloads it and posts
            // REQUESTHOT.
            if (!hasNetwork()) {
                this@HomeFragment1.toast("检测到未连接网络，请设置")
                requireView().findViewById<ConstraintLayout>(R.id.vClError).visibility = View.VISIBLE
                requireView().findViewById<NestedScrollWebView>(R.id.hWebView).visibility = View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.vClError).visibility = View.GONE
                requireView().findViewById<NestedScrollWebView>(R.id.hWebView).visibility = View.VISIBLE
                requireView().findViewById<NestedScrollWebView>(R.id.hWebView).reload()
                this@HomeFragment1.postEvent(Bus.REQUESTHOT)
            }
        }
    }

    /**
     * Loops until onDestroyView cancels it, showing a new hot word every 5000 ms; searchStr
     * keeps the word on screen so a tap on the search icon searches for it.
     */
    private fun refreshHostPot() {
        // The loop runs in a main-thread scope, so it can set the TextView directly.
        hostPotJob = MainScope().launch {
            while (true) {
                if (requireView().findViewById<TextView>(R.id.vTvSearch) != null) {
                    searchStr = playHostPot()
                    requireView().findViewById<TextView>(R.id.vTvSearch).text = searchStr
                    // Cancellation from onDestroyView takes effect at this delay, which stops the
                    // loop before requireView can be called on a destroyed view.
                    delay(5 * 1000)
                }
            }
        }
    }


    override fun onDestroyView() {
        // The job is cancelled before super so the loop stops while the view is still in place.
        hostPotJob?.cancel()
        super.onDestroyView()
    }

    /**
     * MAIN_BACK_NOTICE steps the web view back one page in its history. HOME_TO_TOP repeats the
     * top button's reset. All other events are ignored.
     */
    override fun handleBusEventImpl(event: BusEvent) {
        when (event.act) {
            Bus.MAIN_BACK_NOTICE -> requireView().findViewById<NestedScrollWebView>(R.id.hWebView).goBack()
            Bus.HOME_TO_TOP -> {
                requireView().findViewById<ImageView>(R.id.top).visibility = View.GONE
                requireView().findViewById<ConsecutiveScrollerLayout>(R.id.scrollerLayout)
                    .scrollToChild(requireView().findViewById<LinearLayout>(R.id.vLayout))
                val layoutParams: ConsecutiveScrollerLayout.LayoutParams =
                    requireView().findViewById<NestedScrollWebView>(R.id.hWebView)?.layoutParams as ConsecutiveScrollerLayout.LayoutParams
                layoutParams.isConsecutive = true
                requireView().findViewById<NestedScrollWebView>(R.id.hWebView)?.run {
                    this.layoutParams = layoutParams
                }
                requireView().findViewById<LinearLayout>(R.id.menulayout).visibility = View.VISIBLE
            }
        }
    }


    //滑动基准高度
    private var mAbsOffset = 0

    /**
     * 记录scrollview滑动距离，随着主页滑动效果刚好滑动到title下方
     */
    private fun ondrawSearchInput(
        offset: Float
    ) {
        // The header shrinks only in height and the search input and icon only in width, each
        // scaled from the top-left corner. At offset 0 both scales are 1. At offset 1, Yscale is 1
        // − 0.15526316 = 0.84473684 and Xscale is 0.89473684. At offset 0.5 they are about 0.922
        // and 0.947.
        val Yscale = 1f - 0.15526316f * offset
        val Xscale = 1 - 0.10526316f * offset
        //首页 pagerHeader 缩放
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout).pivotX = 0f
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout).pivotY = 0f
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout).scaleX = 1f
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout).scaleY = Yscale

        //search input
        requireView().findViewById<TextView>(R.id.vTvSearch).pivotX = 0f
        requireView().findViewById<TextView>(R.id.vTvSearch).pivotY = 0f
        requireView().findViewById<TextView>(R.id.vTvSearch).scaleX = Xscale
        requireView().findViewById<TextView>(R.id.vTvSearch).scaleY = 1f

        requireView().findViewById<ImageView>(R.id.v_IvSearchIcon).pivotX = 0f
        requireView().findViewById<ImageView>(R.id.v_IvSearchIcon).pivotY = 0f
        requireView().findViewById<ImageView>(R.id.v_IvSearchIcon).scaleX = Xscale
        requireView().findViewById<ImageView>(R.id.v_IvSearchIcon).scaleY = 1f

    }

    /**
     * Every id looked up through requireView in this class must exist in the layout returned here.
     */
    override fun getResourceId(): Int {
        return R.layout.fragment_home_layout1
    }

}
