package com.velneto.search.common.utils

import android.content.Context
import com.velneto.search.common.api.ApiService
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

object ConfigManager {
    const val DEFAULT_HOST = "http://203.0.113.10:16800/"
    /** ActSpUtils key of the stored server config JSON. */
    const val CONFIG_KEY = "configDefaultKey"

    /**
     * The backend base address: the "config"/"host" setting, or DEFAULT_HOST; always ends in "/".
     */
    fun host(): String {
        val host = Candy.spReadString("config", "host", DEFAULT_HOST).ifEmpty { DEFAULT_HOST }
        return if (host.endsWith("/")) host else "$host/"
    }

    /**
     * Fetches the server config and stores a non-empty answer under CONFIG_KEY; a failure or an
     * empty answer keeps what was stored.
     */
    fun requestConfigFromServer(context: Context) {
        val appContext = context.applicationContext
        val apiService = Retrofit.Builder().baseUrl(host()).build().create(ApiService::class.java)
        apiService.getConfig().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val json = response.body()?.string()
                if (!json.isNullOrEmpty()) {
                    ActSpUtils.setStringSharePref(appContext, CONFIG_KEY, json)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                loge("config request failed: ${t.message}")
            }
        })
    }
}
