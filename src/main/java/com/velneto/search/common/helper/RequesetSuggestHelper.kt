package com.velneto.search.common.helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.velneto.search.MainActivity
import com.velneto.search.home.WebViewDetailActivity

object RequesetSuggestHelper {

    /**
     * Opens url: inside the app (WebViewDetailActivity) when outside is false, otherwise in the
     * browser MainActivity.getDefaultBrowserApp picks, or whatever handles the address when it
     * picks none.
     */
    fun requestBrowser(activity: Activity, url: String, outside: Boolean) {
        if (!outside) {
            activity.startActivity(
                Intent(activity, WebViewDetailActivity::class.java)
                    .putExtra("pathUrl", url)
                    .putExtra("type", "text")
            )
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        MainActivity.getDefaultBrowserApp(activity)?.let {
            intent.setClassName(it.packageName, it.name)
        }
        activity.startActivity(intent)
    }
}
