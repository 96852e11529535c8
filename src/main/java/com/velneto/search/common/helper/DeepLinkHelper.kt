package com.velneto.search.common.helper

import android.app.Activity
import android.content.Intent
import com.velneto.search.home.WebViewDetailActivity

object DeepLinkHelper {

    /**
     * An intent whose data is an http or https address opens it in WebViewDetailActivity; any
     * other intent (or none) does nothing.
     */
    fun setIntentData(activity: Activity, intent: Intent?) {
        val uri = intent?.data ?: return
        val scheme = uri.scheme?.lowercase() ?: return
        if (scheme != "http" && scheme != "https") return
        activity.startActivity(
            Intent(activity, WebViewDetailActivity::class.java)
                .putExtra("pathUrl", uri.toString())
                .putExtra("type", "text")
        )
    }
}
