/*
 * Builds a menu screen from fragment_mine_layout, where init wires click handlers that each open
 * another activity. The settings, feedback and about entries first log an analytics event through
 * MobclickAgent and then start their screen. The login text starts LoginActivity without logging
 * anything. Bus events are ignored.
 */
package com.velneto.search.home.view.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velneto.search.R
import com.velneto.search.common.base.BaseFragment
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.mine.AboutActivity
import com.velneto.search.mine.BaseSettingActivity
import com.velneto.search.mine.HelpAndSuggDetailActivity
import com.velneto.search.mine.LoginActivity
import com.umeng.analytics.MobclickAgent

class MineFragment:BaseFragment() {
    override fun getResourceId(): Int {
        return R.layout.fragment_mine_layout
    }

    override fun init() {

        // Any click listener, even an empty one, makes the view clickable, so it consumes taps
        // instead of passing them to views beneath it.
        requireView().findViewById<View>(R.id.vTopView).setOnClickListener {}

        requireView().findViewById<TextView>(R.id.vTvLoginAction).setOnClickListener {
            startActivity(Intent(activity,LoginActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.vIvImageView).setOnClickListener {  }

        requireView().findViewById<View>(R.id.vSettingView).setOnClickListener {
            // The event is sent before startActivity, so it is recorded even if the navigation
            // then fails.
            MobclickAgent.onEvent(context, "2006my_clickbasicsetup")
            startActivity(Intent(activity,BaseSettingActivity::class.java))
        }

        requireView().findViewById<View>(R.id.vSuggestView).setOnClickListener {
            MobclickAgent.onEvent(context, "2006my_clickfeedback")
            startActivity(Intent(activity,HelpAndSuggDetailActivity::class.java))
        }

        requireView().findViewById<View>(R.id.vAboutView).setOnClickListener {
            MobclickAgent.onEvent(context, "2006my_clickabout")
            startActivity(Intent(activity,AboutActivity::class.java))
        }
    }

    override fun handleBusEventImpl(event: BusEvent) {}
}
