/*
 * Shows the app name and version on an about screen and handles taps on three rows. The update row
 * runs an update check through SoftUpdate. The other two rows open PrivacyPolicyActivity, each
 * passing a different page address in the "url" extra. Opening the screen and each tap first
 * record an analytics event through MobclickAgent.
 */
package com.velneto.search.mine

import android.content.Intent
import android.view.View
import com.velneto.search.R
import com.velneto.search.app.BaseApplication
import com.velneto.search.common.base.BaseActivity
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.utils.Candy
import com.velneto.search.common.utils.SoftUpdate
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_about_layout.*

class AboutActivity : BaseActivity(){

    override fun getResourceId(): Int {
        return R.layout.activity_about_layout
    }

    override fun init() {
        MobclickAgent.onEvent(this, "2009about_page")
        vTvTitleView.setLeftToBack(this)
        // Name and version name are joined with no separator, so any spacing comes from the values
        // Candy returns.
        vTvAppVersion.text = Candy.appName + Candy.appVersionName
    }

    override fun handleBusEventImpl(event: BusEvent) {
    }

    override fun initListener() {
        vUpdateView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(this@AboutActivity, "2009about_clickupdate")
                // A new SoftUpdate is built on each tap from the current version code, this
                // package's name and the app name, and checkUpdate is then called with false.
                SoftUpdate(this@AboutActivity, Candy.appVersionCode, BaseApplication.get().packageName, Candy.appName).checkUpdate(false)
            }
        })
        vServiceAgreementView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(this@AboutActivity, "2009about_clickserve")
                // The agreement and privacy rows share the same target activity and differ only in
                // the "url" extra, so the key must match the name that activity reads.
                var intent = Intent(this@AboutActivity, PrivacyPolicyActivity::class.java)
                intent.putExtra("url", "http://cms.app-site.example/searchAgreement.html")
                startActivity(intent)
            }
        })
        vPrivacyPolicyView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(this@AboutActivity, "2009about_clickprivacy")
                var intent = Intent(this@AboutActivity, PrivacyPolicyActivity::class.java)
                intent.putExtra("url", "http://cms.app-site.example/searchPolicy.html")
                startActivity(intent)
            }
        })
    }

}
