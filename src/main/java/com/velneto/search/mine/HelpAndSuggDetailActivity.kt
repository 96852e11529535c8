package com.velneto.search.mine

import kotlinx.android.synthetic.main.activity_privacy_policy_layout.*

/**
 * The feedback page, on the same site as the agreement and policy pages, shown the same way.
 */
class HelpAndSuggDetailActivity : PrivacyPolicyActivity() {

    override fun init() {
        intent.putExtra("url", "http://cms.app-site.example/searchFeedback.html")
        super.init()
        vTvTitleView.setTitle("意见反馈")
    }
}
