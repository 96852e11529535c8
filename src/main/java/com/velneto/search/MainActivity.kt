/*
 * Hosts the app's four-tab main screen: a view pager of home, video, short-video and profile
 * fragments, driven by bottom tab buttons that also post bus events to pause or resume playback in
 * those fragments. Startup in init loads cached server config into the companion's URLs and ad
 * settings. It then either runs host polling and SDK work at once or first shows an agreement
 * dialog that gates them. The short-video tab picks between an SDK video-feed ad and a web-view
 * fragment using adType, adChannel and isAdError, and each path dismisses a shared loading dialog.
 * Other screens reach this activity through bus events, which load the companion URLs into web
 * views or refresh the cached host value.
 */
package com.velneto.search

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Log
import android.view.KeyEvent

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.velneto.search.app.BaseApplication
import com.velneto.search.common.api.ApiService
import com.velneto.search.common.base.BaseActivity
import com.velneto.search.common.bean.Bus
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.helper.ApplicationHelper
import com.velneto.search.common.helper.DeepLinkHelper
import com.velneto.search.common.helper.PhoneUtilHelper
import com.velneto.search.common.helper.UmengHelper
import com.velneto.search.common.utils.ActSpUtils
import com.velneto.search.common.utils.Candy
import com.velneto.search.common.utils.ConfigManager
import com.velneto.search.common.utils.ServerConfig
import com.velneto.search.common.utils.SoftUpdate
import com.velneto.search.common.utils.logd
import com.velneto.search.common.utils.loge
import com.velneto.search.common.utils.postEvent
import com.velneto.search.common.utils.spReadBoolean
import com.velneto.search.common.utils.spWrite
import com.velneto.search.common.view.MyWebView
import com.velneto.search.common.view.NestedScrollWebView
import com.velneto.search.home.view.adapter.MainFragmentAdapter
import com.velneto.search.home.view.fragment.HomeFragment1
import com.velneto.search.home.view.fragment.MineFragment
import com.velneto.search.home.view.fragment.SmallVideoFragment
import com.velneto.search.home.view.fragment.SmallVideoWebViewFragment
import com.velneto.search.home.view.fragment.VideoFragment
import com.velneto.search.searchkey.SearchActivity
import com.tz.sdk.coral.ad.CoralAD
import com.tz.sdk.coral.callback.CoralVideoFeedListener
import com.tz.sdk.core.ad.ADError
import com.tz.sdk.core.ad.ADSource
import com.tz.sdk.core.ad.ADType
import com.tz.sdk.core.engine.ADEngine
import com.tz.sdk.core.engine.ADEngineConfig
import com.tz.sdk.core.engine.IADEngineState
import com.tz.sdk.core.loader.ADLoader
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.permission.AndPermission

import kotlinx.android.synthetic.main.activity_main_layout.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class MainActivity : BaseActivity() {


    /**
     * Created in init and added to list in this order, so pager indexes 0 to 3 mean home, video,
     * short video and profile, the same mapping used by resetFragment and getFragmentName.
     */
    private lateinit var homeFragment: HomeFragment1
    private lateinit var videoFragment: VideoFragment
    private lateinit var smallVideoFragment: SmallVideoFragment
    private lateinit var mineFragment: MineFragment
    /**
     * Not part of the pager; replaceFragment builds a new instance on each call and puts it into a
     * layout container.
     */
    private lateinit var smallVideoWebViewFragment: SmallVideoWebViewFragment

    var adapter: MainFragmentAdapter?=null
    var alertDialog: AlertDialog? = null
    /**
     * Set by bus events: MAIN_CANNOTBACK_NOTICE makes it true and MAIN_BACKABLE_NOTICE makes it
     * false. While it is true and the home tab is showing, back presses and home-tab taps post
     * MAIN_BACK_NOTICE.
     */
    var canAbled = false
    private var exitTime: Long = 0
    /**
     * Chooses the container for the next replaceFragment call: fl_video_feed the first time,
     * vSmallVideoWebView once a replacement has been made.
     */
    var isSmallVideoWebViewFragment = false
    /**
     * Time of the previous short-video tab tap, used by the 500 ms repeat-tap guard.
     */
    var lastClickTime: Long = 0
    var list = ArrayList<Fragment>()
    /**
     * Mirrors the "isFirst" flag in the "config" preferences, which stays true until the agreement
     * is accepted.
     */
    var isFirst = true
    /**
     * True while the short-video tab still needs content requested. It is cleared when the web
     * fragment goes in or an ad shows, and set again on ad failure or on a repeat tap on that tab.
     */
    var isNeedRequestAd = true
    /**
     * Stays true until the ad engine reports onStarted, so requestTZAd starts the engine on each
     * call until that happens.
     */
    var isFirstInit = true
    /**
     * Handle of the polling coroutine, kept so onDestroy can cancel it.
     */
    private var hostPotJob: Job? = null

    companion object{
        /**
         * Set when an SDK video-feed ad fails and cleared when one shows. While it is set, the
         * short-video tab skips ad requests and only switches page.
         */
        var isAdError = false
        /**
         * A value of 1 sends requestAd down the web-view path; initDefaultData overwrites it from
         * the cached config.
         */
        var adType = 0

        /**
         * Loaded into vSmallVideoWebView when a LOADSMALLVIDEOURL event arrives.
         */
        var small_video_Url =
            "https://sv.yladm.com/Starscream/ylmv/index.html?access_key=YOUR_ACCESS_KEY"
        /**
         * Only the value "TZ" makes requestAd call requestTZAd; initDefaultData may replace it
         * with the videoLiteUrl url from the cached config.
         */
        var adChannel = "TZ"
        /**
         * Replaced from the cached config's videoUrl in initDefaultData and loaded into vWebView
         * on LOADVIDEOURL.
         */
        var video_url =
            "https://h5.yladm.com/Brawn/infoflow.html?access_key=YOUR_ACCESS_KEY&cp=1&fd=1&ad=1"

        /**
         * Replaced from the cached config's infoflowurl in initDefaultData and loaded into
         * hWebView on LOADHOMEURL.
         */
        var home_url = "https://j.jxcn.cn/2345mobilebrowser.html?from=YOUR_CHANNEL_ID"

        var searchengin = "https://yz.m.sm.cn/s?from=YOUR_PARTNER_ID&q=%s"



        /**
         * Returns the first activity that can view an http URI whose app has FLAG_SYSTEM set, so a
         * preinstalled browser wins. If none is a system app it falls back to the first resolved
         * activity, and it returns null only when nothing resolves. Example: with a user-installed
         * browser listed first and a system browser second, the system one is returned.
         */
        fun getDefaultBrowserApp(context: Context): ActivityInfo? {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // An http URI with no MIME type matches the intent filters that browsers declare.
            intent.setDataAndType(Uri.parse("http://"), null)
            val resolveList = context.packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS)
            if (resolveList.size > 0) {
                for (info in resolveList) {
                    logd("getBrowserApp:" + info.activityInfo.packageName)
                    // A package that can't be looked up yields null here and is skipped by the
                    // check below, rather than ending the search.
                    val packageInfo = try {
                        context.packageManager.getPackageInfo(info.activityInfo.packageName, 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        null
                    }
                    if (packageInfo == null || packageInfo.applicationInfo == null) {
                        continue
                    }
                    if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                        return info.activityInfo
                    }
                }
                return resolveList[0].activityInfo
            }
            return null
        }

    }

    override fun getResourceId() = R.layout.activity_main_layout

    /**
     * Starts a config request to the server and forwards a launch search keyword to
     * SearchActivity. It then loads cached config, builds the four-tab pager and marks tab 0.
     */
    override fun init() {
        //初始化配置

        ConfigManager.requestConfigFromServer(this)

        //处理启动时携带的关键字
        val searchKey = intent.getStringExtra("key")
        // A non-empty "key" extra opens the search screen on top, and this activity still
        // completes its own setup below.
        if (searchKey.isNullOrEmpty().not()) {
            startActivity(Intent(this, SearchActivity::class.java).putExtra("key", searchKey))
        }

        initDefaultData()

        // Defaults to true when nothing was saved, so a fresh install shows the agreement.
        isFirst = spReadBoolean("config", "isFirst", true)

        homeFragment = HomeFragment1()
        videoFragment = VideoFragment()
        smallVideoFragment = SmallVideoFragment()
        mineFragment = MineFragment()
        list.add(homeFragment)
        list.add(videoFragment)
        list.add(smallVideoFragment)
        list.add(mineFragment)
        adapter= MainFragmentAdapter(list, this.supportFragmentManager)

        vVpFragment.adapter = adapter
        // With four pages, a limit of 3 keeps every page within range of the current one, so
        // switching tabs doesn't tear down the other fragments' views.
        vVpFragment.offscreenPageLimit = 3
        vVpFragment.isScrollble = false

        // Highlights the home tab to match the pager's starting page 0, and the analytics page
        // start below names the same page.
        resetFragment(0)
        MobclickAgent.onPageStart("HomeFragment1")

        // The host polling and SDK work run at once when the agreement was accepted before; on
        // the first launch they wait for it.
        if (isFirst.not()) {
            requestHostPotEx()
            loadSDK()
        } else {
            showAgreement()
        }
    }

    /**
     * The dialog can't be dismissed by back or by an outside tap. Accepting saves isFirst as false
     * so later launches skip it, then runs the permission request, polling and SDK work. Declining
     * finishes the activity.
     */
    private fun showAgreement() {
        AlertDialog.Builder(this)
            .setTitle("服务协议和隐私政策")
            .setMessage("请阅读并同意《服务协议》和《隐私政策》后开始使用${getString(R.string.app_name)}")
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ ->
                spWrite("config", "isFirst", false)
                isFirst = false
                // In this class, runtime permissions are requested only here, right after
                // acceptance.
                initPermission()
                requestHostPotEx()
                loadSDK()
            }
            .setNegativeButton("不同意") { _, _ -> finish() }
            .show()
    }

    /**
     * Builds an update checker from the app's version code, package name and app name, then starts
     * a check; loadSDK calls it once the agreement is in place.
     */
    private fun checkUpdate() {
        val softUpdate = SoftUpdate(
            this,
            Candy.appVersionCode,
            BaseApplication.get().packageName,
            Candy.appName
        )
        softUpdate.checkUpdate(true)
    }

    private fun initPermission() {
        // Spreading an array that holds one array passes the five permissions to the request as a
        // single group.
        AndPermission.with(this)
            .runtime()
            .permission(
                *arrayOf(
                    arrayOf(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
            )
            .start()
    }

    /**
     * Logs a launch analytics event, gathers phone info, handles any deep link in the launch
     * intent, then checks for updates.
     */
    private fun loadSDK() {
        MobclickAgent.onEvent(this, "forward", "11")
        //获取手机信息
        PhoneUtilHelper.dealPhoneUtil(this)
        //深链跳转
        DeepLinkHelper.setIntentData(this, intent)
        checkUpdate()
    }

    /**
     * Together with onResume, this tells ApplicationHelper whether this activity is in the
     * foreground: false when paused, true when resumed.
     */
    override fun onPause() {
        super.onPause()
        ApplicationHelper.setMainActivityBackRun(false)
    }

    override fun onResume() {
        super.onResume()
        ApplicationHelper.setMainActivityBackRun(true)
        // The analytics helper is initialised on every resume, not only the first.
        UmengHelper.init(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // MainScope is not tied to the activity lifecycle, so without this cancel the polling loop
        // would keep running after the activity is gone.
        hostPotJob?.cancel()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Deep links are handled here when the running activity is reused. On launch they are
        // handled in loadSDK, which on the first launch waits for the agreement.
        DeepLinkHelper.setIntentData(this, intent)
    }

    override fun initListener() {

        // Keeps the tab highlight in step with the page whenever the current item changes,
        // including the currentItem assignments in the tab buttons. Positions outside 0..3 are
        // ignored.
        vVpFragment.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> resetFragment(0)
                    1 -> resetFragment(1)
                    2 -> resetFragment(2)
                    3 -> resetFragment(3)
                    else -> {
                    }
                }
            }
        })
        // A tap while already on home posts HOME_TO_TOP, preceded by MAIN_BACK_NOTICE when
        // canAbled is set. From another tab it ends that tab's analytics page and starts the home
        // one. Either way, both video players receive stop events.
        v_GHome.setOnClickListener {
            if (vVpFragment.currentItem == 0) {
                if (canAbled) {
                    MobclickAgent.onEvent(this, "2002home_leavenewsfeed")
                    postEvent(Bus.MAIN_BACK_NOTICE)
                }
                postEvent(Bus.HOME_TO_TOP) // 回顶
            } else {
                MobclickAgent.onPageEnd(getFragmentName(vVpFragment.currentItem))
                resetFragment(0)
                MobclickAgent.onPageStart("HomeFragment1")
            }
            vVpFragment.currentItem = 0
            postEvent(Bus.SMALL_VIDEO_STOP_NOTICE)
            postEvent(Bus.VIDEO_STOP_NOTICE)
        }
        // Analytics and highlighting change only when arriving from another tab. Every tap stops
        // the short video and resumes the video page.
        v_GVideo.setOnClickListener {
            if (vVpFragment.currentItem != 1) {
                MobclickAgent.onPageEnd(getFragmentName(vVpFragment.currentItem))
                //点击新频道
                MobclickAgent.onEvent(this, "2002home_clickvideo")
                //新频道页面访问
                MobclickAgent.onEvent(this, "2004video_page")
                resetFragment(1)
                MobclickAgent.onPageStart("VideoFragment")
            }
            vVpFragment.currentItem = 1
            postEvent(Bus.SMALL_VIDEO_STOP_NOTICE)
            postEvent(Bus.VIDEO_RESUME_NOTICE)
        }

        v_GMoney.setOnClickListener {
            // A tap within 500 ms of the previous one is dropped, and a dropped tap still moves
            // lastClickTime. Example: taps at 0, 300 and 900 ms. The 300 ms tap is dropped. The
            // 900 ms tap passes because 900 − 300 = 600.
            if ((System.currentTimeMillis() - lastClickTime) < 500) {
                lastClickTime = System.currentTimeMillis()
                return@setOnClickListener
            } else {
                lastClickTime = System.currentTimeMillis()
            }

            // After an ad failure, replaceFragment has already put the web fragment in, so this
            // only shows page 2 and skips analytics and ad requests.
            if (isAdError) {
                resetFragment(2)
                vVpFragment.currentItem = 2
                postEvent(Bus.SMALL_VIDEO_RESUME_NOTICE)
                postEvent(Bus.VIDEO_STOP_NOTICE)
                return@setOnClickListener
            }

            // A repeat tap on the open short-video tab forces a new request even if content was
            // already loaded.
            if (vVpFragment.currentItem == 2) {
                isNeedRequestAd = true
                requestAd()
            } else {
                MobclickAgent.onPageEnd(getFragmentName(vVpFragment.currentItem))
                //点击短视频
                MobclickAgent.onEvent(this, "2002home_clickshortvideo")
                //短视频页面访问
                MobclickAgent.onEvent(this, "2005smallvideo_page")
                // Content is requested on the first visit or after a failure reset
                // isNeedRequestAd. Later visits reuse what is already loaded.
                if (isNeedRequestAd) {
                    requestAd()
                }
                resetFragment(2)
                MobclickAgent.onPageStart("SmallVideoFragment")
            }
            vVpFragment.currentItem = 2
            postEvent(Bus.SMALL_VIDEO_RESUME_NOTICE)
            postEvent(Bus.VIDEO_STOP_NOTICE)
        }

        v_GMine.setOnClickListener {
            if (vVpFragment.currentItem != 3) {
                MobclickAgent.onPageEnd(getFragmentName(vVpFragment.currentItem))
                MobclickAgent.onEvent(this, "2002home_clickmy")
                MobclickAgent.onEvent(this, "2006my_page")
                resetFragment(3)
                MobclickAgent.onPageStart("MineFragment")
            }
            vVpFragment.currentItem = 3
            postEvent(Bus.SMALL_VIDEO_STOP_NOTICE)
            postEvent(Bus.VIDEO_STOP_NOTICE)
        }
    }



    /**
     * Shows a loading dialog, then either puts in the web fragment when adType is 1 or, for the
     * "TZ" channel, loads an SDK ad. The callbacks that finish the request dismiss the dialog.
     */
    private fun requestAd() {
        // A new dialog is built only when none is on screen, so repeat taps don't stack dialogs.
        if (alertDialog == null || alertDialog?.isShowing?.not() == true) {
            alertDialog = AlertDialog.Builder(this).create()
            // A ColorDrawable with no colour is transparent, so only the loading layout shows.
            alertDialog?.window?.setBackgroundDrawable(ColorDrawable())
            alertDialog?.setCancelable(false)
            alertDialog?.show()
            alertDialog?.setContentView(R.layout.loading_layout)
            alertDialog?.setCanceledOnTouchOutside(false)
        }


        if (adType == 1) {
            isNeedRequestAd = false
            replaceFragment()
        } else {
            if (adChannel == "TZ") {
                requestTZAd()
            }
        }
    }

    /**
     * Puts a new SmallVideoWebViewFragment into fl_video_feed the first time and into
     * vSmallVideoWebView afterwards, then dismisses the loading dialog. The transaction goes on
     * the back stack. commitAllowingStateLoss lets it run from SDK callbacks that may arrive after
     * the activity has saved its state.
     */
    fun replaceFragment() {
        val containerId = if (isSmallVideoWebViewFragment) {
            R.id.vSmallVideoWebView
        } else {
            R.id.fl_video_feed
        }

        smallVideoWebViewFragment = SmallVideoWebViewFragment()
        supportFragmentManager.beginTransaction().replace(containerId, smallVideoWebViewFragment).addToBackStack(null).commitAllowingStateLoss()
        isSmallVideoWebViewFragment = true
        if (alertDialog != null && alertDialog?.isShowing == true) alertDialog?.dismiss()
    }

    /**
     * Starts the ad engine on each call until it has reported onStarted, then loads a video-feed
     * ad. A loaded ad fragment goes into fl_video_feed, while a failure sets isAdError and falls
     * back to the web fragment.
     */
    private fun requestTZAd() {
        if (isFirstInit) {
            ADEngine.getInstance(application).start(
                ADEngineConfig.Builder(application)
                    .log(false)
                    .verbose(true)
                    .forTest(false) // 是否是测试环境
                    .source(ADSource.CORAL)
                    .build(), object : IADEngineState {
                    override fun onStarted() {
                        isFirstInit = false
                    }

                    // A failed engine start only dismisses the dialog; the ad load below is still
                    // issued.
                    override fun onFailed(code: Int, msg: String) {
                        if (alertDialog != null && alertDialog?.isShowing == true) {
                            alertDialog?.dismiss()
                        }
                    }

                    override fun onIdle() {
                    }

                    override fun onStarting() {
                    }
                }
            )
        }
        // The load is issued right after the start call, without waiting for onStarted.
        ADLoader(this)
            .get(ADType.VIDEO_FEED).from(ADSource.CORAL)
            .load(object : CoralVideoFeedListener() {
                override fun onAdLoaded(fragment: Fragment?) {
                    val transaction = supportFragmentManager.beginTransaction()
                    // A null ad fragment leaves the loading dialog in place until onAdShow or
                    // onAdFailed dismisses it.
                    fragment?.let {
                        transaction.replace(R.id.fl_video_feed, it).addToBackStack(null).commitAllowingStateLoss()
                        if (alertDialog != null && alertDialog?.isShowing == true) {
                            alertDialog?.dismiss()
                        }
                    }
                }

                override fun onAdShow(ad: CoralAD?): Boolean {
                    isNeedRequestAd = false
                    // Clearing isAdError lets later short-video taps request ads again.
                    isAdError = false
                    if (alertDialog != null && alertDialog?.isShowing == true) {
                        alertDialog?.dismiss()
                    }
                    return true
                }

                // Fallback path: the web fragment replaces the feed, and isAdError makes later tab
                // taps skip requests.
                override fun onAdFailed(adError: ADError?) {
                    super.onAdFailed(adError)
                    isAdError = true
                    isNeedRequestAd = true
                    replaceFragment()
                    if (alertDialog != null && alertDialog?.isShowing == true) {
                        alertDialog?.dismiss()
                    }

                }

            })
    }

    private fun requestHostPotEx() {
        // The loop runs on the main dispatcher of a new MainScope. Each pass is cheap because
        // requestHostPot only enqueues the network call.
        hostPotJob = MainScope().launch {
            while (true) {
                requestHostPot()
                // Repeats every 1000 × 60 × 20 = 1,200,000 ms, which is 20 minutes, until onDestroy
                // cancels it.
                delay(1000 * 60 * 20)
            }
        }
    }

    /**
     * Builds a Retrofit client on the configured host and fetches the host value. A non-empty body
     * is stored as "hostPot" in the "config" preferences. Failures and empty bodies leave the
     * stored value unchanged.
     */
    private fun requestHostPot() {
        val host = ConfigManager.host()
        val retrofit = Retrofit.Builder()
            .baseUrl(host)
            .build()
        val apiService = retrofit.create(ApiService::class.java)
        val text = apiService.getHost()
        text.enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val text = response.body()
                if (text != null) {
                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    val result = text.string()
                    if (result.isNotEmpty()) {
                        spWrite("config", "hostPot", result)
                    }
                    Log.e("onResponse", result.toString())
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }
        })
    }

    /**
     * The LOAD events load the current companion URLs into the web views by id, so values set by
     * initDefaultData are the ones used. REQUESTHOT refreshes the host outside the 20-minute
     * cycle.
     */
    override fun handleBusEventImpl(event: BusEvent) {
        when (event.act) {
            Bus.MAIN_BACKABLE_NOTICE -> canAbled = false
            Bus.MAIN_CANNOTBACK_NOTICE -> canAbled = true
            Bus.LOADHOMEURL -> {
                findViewById<NestedScrollWebView>(R.id.hWebView).loadUrl(home_url)
            }
            Bus.LOADVIDEOURL -> {
                findViewById<MyWebView>(R.id.vWebView).loadUrl(video_url)
            }
            Bus.LOADSMALLVIDEOURL -> {
                findViewById<MyWebView>(R.id.vSmallVideoWebView).loadUrl(small_video_Url)
            }
            Bus.REQUESTHOT -> {
                requestHostPot()
            }
            else -> {
            }
        }
    }

    /**
     * Resets all four tab icons and titles to normal and black, then marks the tab at index with
     * its selected icon and red. An index outside 0..3 leaves every tab unmarked.
     */
    private fun resetFragment(index: Int) {
        v_IvItemHome.setImageResource(R.drawable.tab_icon_home_normal)
        v_IvItemVideo.setImageResource(R.drawable.tab_icon_short_video_normal)
        v_IvItemMine.setImageResource(R.drawable.tab_icon_my_normal)
        v_IvItemMoney.setImageResource(R.mipmap.icon_small_video)

        v_TVItemTitle1.setTextColor(ContextCompat.getColor(this, R.color.black))
        v_TVItemTitle2.setTextColor(ContextCompat.getColor(this, R.color.black))
        v_TVItemTitle3.setTextColor(ContextCompat.getColor(this, R.color.black))
        v_TVItemTitle4.setTextColor(ContextCompat.getColor(this, R.color.black))
        when (index) {
            0 -> {
                v_IvItemHome.setImageResource(R.drawable.tab_icon_home_selected)
                v_TVItemTitle1.setTextColor(ContextCompat.getColor(this, R.color.red))
            }
            1 -> {
                v_IvItemVideo.setImageResource(R.drawable.tab_icon_short_video_selected)
                v_TVItemTitle2.setTextColor(ContextCompat.getColor(this, R.color.red))
            }
            2 -> {
                v_IvItemMoney.setImageResource(R.mipmap.icon_small_video_selected)
                v_TVItemTitle3.setTextColor(ContextCompat.getColor(this, R.color.red))
            }
            3 -> {
                v_IvItemMine.setImageResource(R.drawable.tab_icon_my_selected)
                v_TVItemTitle4.setTextColor(ContextCompat.getColor(this, R.color.red))
            }
        }
    }


    /**
     * Maps a pager index to the analytics page name used by onPageStart and onPageEnd. An
     * out-of-range index logs an error and returns the home name.
     */
    private fun getFragmentName(index: Int): String {
        var name = "HomeFragment1"
        when (index) {
            0 -> name = "HomeFragment1"
            1 -> name = "VideoFragment"
            2 -> name = "SmallVideoFragment"
            3 -> name = "MineFragment"
            else -> {
                loge("main activity 下标越界，可能由于主题底部模块调整导致切换出问题，这个时候使用主页")
            }
        }
        return name
    }

    /**
     * Posts MAIN_BACK_NOTICE only when the home tab is showing and canAbled is set. In every other
     * case it returns without calling super, so this path does not finish the activity.
     */
    override fun onBackPressed() {
        Log.e("onBackPressed", canAbled.toString())
        if (vVpFragment.currentItem == 0 && canAbled) {
            postEvent(Bus.MAIN_BACK_NOTICE)
            return
        }
    }

    /**
     * For the back key: on the home tab with canAbled set, it posts MAIN_BACK_NOTICE. Otherwise it
     * starts the launcher home screen, which moves the app to the background without finishing
     * this activity. Other keys get default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && vVpFragment.currentItem == 0 && canAbled) {
            postEvent(Bus.MAIN_BACK_NOTICE)
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val home = Intent(Intent.ACTION_MAIN)
            home.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Parses the cached "configDefaultKey" JSON into ServerConfig. Non-null infoflow, video and
     * videoLite urls are copied into home_url, video_url and adChannel. Any exception, such as
     * malformed JSON or a missing nested object, is caught, and fields not yet assigned keep their
     * defaults.
     */
    private fun initDefaultData() {
        try {
            val stringSharePref = ActSpUtils.getStringSharePref(this, "configDefaultKey")
            val config: ServerConfig? = Gson().fromJson(stringSharePref, ServerConfig::class.java)
            if (config != null) {val url = config.infoflowurl.url
                if (url != null) {
                    home_url = url
                }
                val videoUrl = config.videoUrl.url
                if (videoUrl != null) {
                    video_url = videoUrl
                }
                val channel = config.videoLiteUrl.url
                if (channel != null) {
                    adChannel = channel
                }
                // Taken without a null check, so every successful parse replaces adType.
                adType = config.videoLiteUrl.type
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
