package com.velneto.search.common.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The app's backend, at ConfigManager.host(). Bodies are read as text (no converter).
 */
interface ApiService {
    /** Hot words, as HostPot JSON. */
    @GET("getHost")
    fun getHost(): Call<ResponseBody>

    /** The server config, as ServerConfig JSON. */
    @GET("config")
    fun getConfig(): Call<ResponseBody>

    /** The newest version of the package: {"versionCode":..,"versionName":..,"url":..}. */
    @GET("version")
    fun getVersion(@Query("packageName") packageName: String): Call<ResponseBody>
}
