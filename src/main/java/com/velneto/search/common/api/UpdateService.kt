/*
 * Downloads an APK from the "url" extra of the start intent, shows its progress in a notification,
 * saves it to a fixed file under the public Downloads directory and then opens the system
 * installer for it. onStartCommand checks the extra and calls DownLoadFile. DownLoadFile opens the
 * notification and enqueues a Retrofit call whose OkHttp network interceptor wraps the body in
 * FileResponseBody, so every read reports its byte count to updateNotification. FileCallBack
 * copies the body to disk inside onResponse, which the callback executor posts to the main looper.
 * Success cancels the notification, starts the installer and stops the service, while any failure
 * cancels the notification, stops the service and shows a toast.
 */
package com.velneto.search.common.api

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import com.velneto.search.R
import com.velneto.search.app.BaseApplication
import com.velneto.search.common.utils.loge
import com.velneto.search.common.utils.toast

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

class 	UpdateService : Service() {

    /**
     * Null until initNotification runs, which is why every use goes through a safe call.
     */
    var notificationManager :NotificationManager?=null
    /**
     * Used only below API 26. From API 26 on, builder8 is used with the "update" channel, so each
     * download fills just one of the two builders.
     */
    private var builder: NotificationCompat.Builder?=null
    private var builder8:Notification.Builder?=null

    //文件存储的目录
    private val fileDir = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath}${File.separator}search"
    //文件存储名称
    private val fileName = "appSearch.apk"
    /**
     * One id is shared by the first notify, every progress update and the final cancel, so each
     * one replaces or removes the same notification.
     */
    private val NOTIFY_ID = 996
    /**
     * Last percent that was reported. The notification is refreshed only when the new percent is
     * higher than this.
     */
    var preProgress:Int=0

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * A null intent only stops the service. The url must be non-empty and start with "http", which
     * also admits "https". Anything else shows a toast and stops the service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when(intent){
            null ->{
                stopSelf()
            }
            else ->{
                intent.getStringExtra("url").orEmpty().apply {
                    if (isNotEmpty() && startsWith("http")){
                        DownLoadFile(this)
                    }else{
               toast("下载路径错误，请检查下载路径")
                        stopSelf()
                    }
                }
            }
        }
        // Returns the start mode that Service gives by default.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun DownLoadFile(url: String) {
        initNotification()
        val  retrofit = Retrofit.Builder()
            .baseUrl("$url/")
            .client(initOkHttpClient())
            // The callbacks show a toast, so they run on the main thread on every platform.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        retrofit.create(DownLoadFile::class.java).DownLoadFile(url)
            .enqueue(object :FileCallBack(fileDir,fileName){
                // Runs only after the whole body has been copied. The progress notification is
                // removed before the installer opens.
                override fun onSuccess(file: File) {
                    cancelNotification()
                    install()
                    stopSelf()
                }

                // Receives both network errors from Retrofit and exceptions raised inside
                // saveFile.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                    cancelNotification()
                    stopSelf()
                    toast("下载失败")
                }
            })
    }

    private fun initOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(100,TimeUnit.SECONDS)
        builder.networkInterceptors().add(object :Interceptor{
            override fun intercept(chain: Interceptor.Chain): Response {
                val response=chain.proceed(chain.request())
                // The body is wrapped rather than read here, so progress advances as saveFile
                // consumes the stream.
                return response.newBuilder().body(object :FileResponseBody(response){
                    override fun onSourceRead(current: Long, total: Long) {
                        // The total is -1 when the length is unknown and 0 when there is no body,
                        // and this check also avoids dividing by zero. Example: 500,000 of
                        // 2,000,000 bytes gives 25.
                        if (total > 0) updateNotification(current*100/total)
                    }
                }).build()
            }
        })
       return builder.build()
    }

    /**
     * Many reads map to the same percent. For the sequence 25, 25, 26 only 25 and 26 post a
     * notification, though preProgress is updated every time.
     */
    private fun updateNotification(progress:Long) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            (progress.toInt()).apply {
                if (preProgress<this){
                    builder8?.setContentText("${progress}%")
                    builder8?.setProgress(100,this,false)
                    notificationManager?.notify(NOTIFY_ID,builder8?.build())
                }
                preProgress=this
            }
        }else{
            (progress.toInt()).apply {
                if (preProgress<this){
                    builder?.setContentText("${progress}%")
                    builder?.setProgress(100,this,false)
                    notificationManager?.notify(NOTIFY_ID,builder?.build())
                }
                preProgress=this
            }
        }

    }

    private fun initNotification() {
        notificationManager = (BaseApplication.get().getSystemService (Context.NOTIFICATION_SERVICE) as NotificationManager)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists keeps the existing channel, so
            // repeated downloads are harmless.
            var n = NotificationChannel("update","updateInfo", NotificationManager.IMPORTANCE_HIGH )
            notificationManager?.createNotificationChannel(n)
            builder8=Notification.Builder(this,"update")
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("0%")
                .setContentTitle("${getString(R.string.app_name)}更新")
                .setAutoCancel(false)
                .setProgress(100,0,false)
            notificationManager?.notify(NOTIFY_ID, builder8?.build())
        }else {
            // This constructor takes no channel, which is acceptable because this branch runs only
            // below API 26.
            builder=NotificationCompat.Builder(this)
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSound(null)
                .setContentText("0%")
                .setContentTitle("${getString(R.string.app_name)}更新")
                .setAutoCancel(false)
                .setProgress(100,0,false)
            notificationManager?.notify(NOTIFY_ID, builder?.build())
        }
    }

    private fun cancelNotification() {
        notificationManager?.cancel(NOTIFY_ID)
    }

    /**
     * 安装应用
     */
    private fun install() {
        val intent = Intent(Intent.ACTION_VIEW)
        // A NEW_TASK flag is needed because the activity is started from a Service, not from an
        // Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val appFile = File(fileDir, fileName)
        val uri = getUriForFile(this, appFile)
        // Lets the installer open the content URI produced by FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        startActivity(intent)
    }

    private fun getUriForFile(context: Context, file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context.applicationContext,
                "${context.applicationContext.packageName}.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * 进度监听的源数据请求类
     */
    open class FileResponseBody(private var originalResponse: Response): ResponseBody(){
        override fun contentType(): MediaType? {
            return originalResponse.body()?.contentType()
        }

        override fun contentLength(): Long {
            // Falls back to 0 when the response has no body. An unknown length arrives as -1 from
            // OkHttp.
            return originalResponse.body()?.contentLength() ?: 0
        }

        /**
         * Each call wraps the original source in a new counter that starts at 0. The -1 end marker
         * adds nothing, and the running total is reported together with contentLength after every
         * read.
         */
        override fun source(): BufferedSource? {
            return originalResponse.body()?.let {
                Okio.buffer(object :ForwardingSource(it.source()){
                    var totalBytesRead=0L

                    override fun read(sink: Buffer, byteCount: Long): Long {
                        val bytesReaded=super.read(sink, byteCount)
                        totalBytesRead += if (bytesReaded == -1L) 0 else bytesReaded

                        onSourceRead(totalBytesRead, contentLength())

                        return bytesReaded
                    }

                })
            }

        }

        /**
         * Does nothing by default. initOkHttpClient overrides it, and it runs on whichever thread
         * reads the body.
         */
        protected open fun onSourceRead(current:Long,total:Long){


        }

    }

    /**
     * Saves a successful body to fileDir/fileName in 20,840-byte chunks and then calls onSuccess.
     * For a non-2xx response Retrofit's body() is null, so an IOException carrying the HTTP code
     * goes to onFailure. onFailure is left for the subclass to implement.
     */
    abstract class FileCallBack(var fileDir:String,var fileName:String) : Callback<ResponseBody>{
        override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
            saveFile(call, response)
        }

        fun saveFile(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>){
            var input:InputStream?=null
            var fos:FileOutputStream?=null
            val buffer = ByteArray(20840)
            try {
                var dir = File(fileDir)
                if (!dir.exists()){
                    // A mkdirs failure is only logged. The FileOutputStream below then throws, and
                    // the error goes to onFailure.
                    dir.mkdirs().apply {
                      if (!this){
                          loge("FileCallBack saveFile mkdirs failure")
                      }
                    }
                }
                response.body()?.run {
                    input=this.byteStream()
                    val file=File(fileDir, fileName)
                    fos=FileOutputStream(file)
                    var len=input!!.read(buffer)
                    while (len!=-1){
                        fos!!.write(buffer,0,len)
                        len=input!!.read(buffer)
                    }
                    onSuccess(file)
                } ?: throw IOException("FileCallback saveFile response.body() is null: HTTP ${response.code()}")
            }catch (e:Exception){
                // An exception thrown by onSuccess itself also lands here and triggers onFailure.
                onFailure(call, e)

            }finally {
                // Both streams are closed whether the copy succeeded or not.
                input?.close()
                fos?.close()
            }
        }

        abstract fun onSuccess(file: File)
    }
    interface DownLoadFile{
        @GET
        fun DownLoadFile(@Url url: String): Call<ResponseBody>
    }
}
