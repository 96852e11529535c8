package com.velneto.search.common.utils

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.velneto.search.common.api.ApiService
import com.velneto.search.common.api.UpdateService
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Asks the backend for the newest version of packageName and offers the update when it is newer
 * than versionCode. At launch only a newer version shows anything; from About the other outcomes
 * show a toast too.
 */
class SoftUpdate(
    private val context: Context,
    private val versionCode: Int,
    private val packageName: String,
    private val appName: String
) {

    fun checkUpdate(atLaunch: Boolean) {
        val mainHandler = Handler(Looper.getMainLooper())
        val call = Retrofit.Builder()
            .baseUrl(ConfigManager.host())
            // Answers land on the main thread, where the dialog and toasts must be made
            // (Retrofit does this by itself only on a device's runtime).
            .callbackExecutor { mainHandler.post(it) }
            .build()
            .create(ApiService::class.java)
            .getVersion(packageName)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    failed(atLaunch)
                    return
                }
                val json = try {
                    JSONObject(body.string())
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // A missing or non-numeric versionCode counts as a failed check.
                val newCode = json?.optInt("versionCode", -1) ?: -1
                if (json == null || newCode < 0) {
                    failed(atLaunch)
                    return
                }
                if (newCode > versionCode) {
                    showDialog(json.optString("versionName"), json.optString("url"))
                } else if (!atLaunch) {
                    toast("已是最新版本")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                failed(atLaunch)
            }
        })
    }

    private fun failed(atLaunch: Boolean) {
        if (!atLaunch) {
            toast("检查更新失败")
        }
    }

    private fun showDialog(versionName: String, url: String) {
        AlertDialog.Builder(context)
            .setTitle("发现新版本")
            .setMessage("$appName $versionName 已发布，是否立即更新？")
            .setPositiveButton("立即更新") { dialog, _ ->
                dialog.dismiss()
                context.startService(Intent(context, UpdateService::class.java).putExtra("url", url))
            }
            .setNegativeButton("以后再说") { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
