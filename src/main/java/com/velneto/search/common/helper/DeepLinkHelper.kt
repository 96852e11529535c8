package com.velneto.search.common.helper

import android.app.Activity
import android.content.Intent

object DeepLinkHelper {

    /**
     * An intent whose data is an http or https address opens it in WebViewDetailActivity; any
     * other intent (or none) does nothing.
     */
    fun setIntentData(activity: Activity, intent: Intent?) {
        val uri = intent?.data ?: return
        if (uri.scheme == "http" || uri.scheme == "https") {
            RequesetSuggestHelper.requestBrowser(activity, uri.toString(), false)
        }
    }
}
