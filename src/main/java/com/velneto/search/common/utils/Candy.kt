/*
 * Gathers the app's shared helpers: toasts and debug-gated logging, SharedPreferences access by
 * file name and key, storage paths and sizes, phone-number checks, finding the Activity behind a
 * Context, package and display metrics, and the network base URL. Many helpers reach the
 * application through BaseApplication.get(). Logging depends on DEBUG, which asks
 * ApplicationHelper on every read whether the installed package is debuggable. The storage helpers
 * feed one another: volume paths found by reflection go to getPhoneLongSize, and formatSize turns
 * the resulting byte totals into text.
 */
package com.velneto.search.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.StatFs
import android.os.storage.StorageManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.velneto.search.app.BaseApplication
import com.velneto.search.common.helper.ApplicationHelper
import com.velneto.search.common.manager.ActivityManager
import com.velneto.search.mine.LoginActivity

import java.io.File
import java.lang.reflect.Array
import java.text.DecimalFormat
import java.util.regex.Pattern

/**
 * @Function 工具类
 */
object Candy {

    /**
     * Log tag used by logd and loge; it can only be changed inside this object.
     */
    var TAG = "search"
        private set

    /**
     * Recomputed on every read from the debuggable flag of the installed package. It stays false
     * until ApplicationHelper.init has run.
     */
    val DEBUG: Boolean
        get() = ApplicationHelper.isApkInDebug()

    fun toast(message: String, duration: Int) {
        // Uses the application context, so no activity is needed; duration goes straight to Toast,
        // for example Toast.LENGTH_SHORT.
        Toast.makeText(BaseApplication.get(), message, duration).show()
    }

    fun logd(text: String) {
        // Nothing is logged in non-debuggable builds, and empty text is dropped as well.
        if (DEBUG && !TextUtils.isEmpty(text)) {
            Log.d(TAG, text)
        }
    }

    fun loge(text: String) {
        if (DEBUG && !TextUtils.isEmpty(text)) {
            Log.e(TAG, text)
        }
    }

    /**
     * The editor call is chosen from the runtime type of value. A Double is stored as its string
     * form, so 2.5 becomes "2.5" and must be read back with spReadString. Any other type throws
     * before apply, so that call writes nothing. The log line runs before apply queues the write.
     */
    @SuppressLint("ApplySharedPref")
    fun spWrite(fileName: String, key: String, value: Any) {
        val editor = BaseApplication.get().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
        if (value is String) {
            editor.putString(key, value)
        } else if (value is Double) {
            editor.putString(key, value.toString())
        } else if (value is Int) {
            editor.putInt(key, value)
        } else if (value is Boolean) {
            editor.putBoolean(key, value)
        } else if (value is Float) {
            editor.putFloat(key, value)
        } else if (value is Long) {
            editor.putLong(key, value)
        } else {
            throw IllegalArgumentException("spWrite unhandled class type $value")
        }
        logd("spWrite [$fileName] [$key] $value")
        editor.apply()
    }

    fun spReadString(fileName: String, key: String, defaultValue: String = ""): String {
        // The elvis guards against a null from getString by returning defaultValue instead.
        val r = BaseApplication.get().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .getString(key, defaultValue) ?: defaultValue
        logd("spReadString [$fileName] [$key] [$defaultValue] [$r]")
        return r
    }

    fun spReadInt(fileName: String, key: String, defaultValue: Int = 0): Int {
        val r = BaseApplication.get().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .getInt(key, defaultValue)
        logd("spReadInt [$fileName] [$key] [$defaultValue] [$r]")
        return r
    }

    fun spReadBoolean(fileName: String, key: String, defaultValue: Boolean = false): Boolean {
        val r = BaseApplication.get().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .getBoolean(key, defaultValue)
        logd("spReadBoolean [$fileName] [$key] [$defaultValue] [$r]")
        return r
    }

    fun spReadLong(fileName: String, key: String, defaultValue: Long = 0): Long {
        val r = BaseApplication.get().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .getLong(key, defaultValue)
        logd("spReadLong [$fileName] [$key] [$defaultValue] [$r]")
        return r
    }

    /**
     * 尝试跳转到登陆界面
     */
    fun tryToLogin() {
        // Uses the most recently added activity in ActivityManager. When none is registered, or
        // when isActivityAlive() reports false, no login screen is started.
        val activity = ActivityManager.obtainTop()
        if (activity != null) {
            if (!activity.isActivityAlive()) {
                return
            }
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }

    /**
     * 获得sd卡路径 或者外置卡路径
     *
     * @param mContext
     * @param is_removale true：外置卡路径  false：获取sd卡路径
     * @return
     */
    @SuppressLint("PrivateApi")
    fun getStoragePath(mContext: Context, is_removale: Boolean): String {
        // path is overwritten for each volume. If no volume's removable flag equals is_removale,
        // the last volume's path is returned. An empty string comes back only when there are no
        // volumes, or when reflection fails before the first path is read.
        var path = ""
        //使用getSystemService(String)检索一个StorageManager用于访问系统存储功能。
        val mStorageManager = mContext.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val storageVolumeClazz: Class<*>?
        try {
            // StorageVolume.getPath, StorageVolume.isRemovable and StorageManager.getVolumeList
            // are reached by reflection. A missing method or a failed cast lands in the catch,
            // which prints the stack trace and keeps whatever path held.
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume")
            //getVolumeList()方法中，列出当前绑定的所有共享/存储卷。
            val getVolumeList = mStorageManager.javaClass.getMethod("getVolumeList")
            val getPath = storageVolumeClazz?.getMethod("getPath")
            val isRemovable = storageVolumeClazz.getMethod("isRemovable")
            val result = getVolumeList.invoke(mStorageManager)
            val length = java.lang.reflect.Array.getLength(result)
            for (i in 0 until length) {
                val storageVolumeElement = Array.get(result, i)
                path = getPath?.invoke(storageVolumeElement) as String
                val removable = isRemovable.invoke(storageVolumeElement) as Boolean
                if (is_removale == removable) {
                    return path
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return path
    }


    /**
     * 获取某路径文件存储空间剩余大小 isTotalSize 是否获取总大小
     *
     * @return
     */
    fun getPhoneStringSize(path: String, isTotalSize: Boolean): String {
        // StatFs reports counts of blocks, so bytes are blocks times blockSize, computed in Long.
        // For example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes, which is
        // beyond the Int range. isTotalSize picks total blocks over available blocks.
        val file = File(path)
        //获取sd卡的目录，如果没有sd卡会获取到机身内存
        val stat = StatFs(file.path)
        //获得sd卡中每一个block的大小
        val blockSize = stat.blockSize.toLong()
        //sd卡中可以使用的block的数量
        val availableBlocks = stat.availableBlocks.toLong()
        //sd卡中可以使用的内存
        val availableSize = blockSize * availableBlocks
        //得到sd卡中block的数量
        val count = stat.blockCount.toLong()
        return if (!isTotalSize) formatSize(availableSize) else formatSize(count * blockSize)
    }

    /**
     * Same computation as getPhoneStringSize, but returns raw bytes; getTotalAvailableSize adds
     * these up across volumes.
     */
    fun getPhoneLongSize(path: String, isTotalSize: Boolean): Long {
        val file = File(path)
        //获取sd卡的目录，如果没有sd卡会获取到机身内存
        val stat = StatFs(file.path)
        //获得sd卡中每一个block的大小
        val blockSize = stat.blockSize.toLong()
        //sd卡中可以使用的block的数量
        val availableBlocks = stat.availableBlocks.toLong()
        //sd卡中可以使用的内存
        val availableSize = blockSize * availableBlocks
        //得到sd卡中block的数量
        val count = stat.blockCount.toLong()
        return if (!isTotalSize) availableSize else count * blockSize
    }

    @SuppressLint("DefaultLocale")
    fun formatSize(size: Long): String {
        // Picks a unit by threshold: 1 to 1023 bytes print as B, anything under 1 MiB as K, under
        // 1 GiB as M, and the rest as G, always with two decimals. For example, 1536 gives 1.50K
        // and 5,000,000 gives 4.77M. A size of 0 or below fails the first test and prints in K, as
        // 0.00K. The decimal separator follows the default locale.
        val df = DecimalFormat("0.00")//格式化小数
        val kb: Long = 1L
        val mb: Long = 1024 * 1024
        // The product 1,073,741,824 still fits in Int before it is widened to Long.
        val gb: Long = 1024 * 1024 * 1024
        val s: String = when {
            kb <= size && size <= 1023 -> {
                val f = df.format(size.toDouble())
                f + "B"
            }
            size < mb -> {
                val f = df.format(size.toDouble() / 1024)
                f + "K"
            }
            size < gb -> {
                val f = df.format(size.toDouble() / mb)
                f + "M"
            }
            else -> {
                val f = df.format(size.toDouble() / gb)
                f + "G"
            }
        }
        return s
    }


    /**
     * 获取手机内外置存储卡可用空间总和
     *
     * @param mContext
     * @return
     */
    @SuppressLint("PrivateApi")
    fun getTotalAvailableSize(mContext: Context): String {
        // Adds the available bytes of every reported volume. If reflection or StatFs throws
        // partway through, the total gathered so far is still formatted.
        var total = 0L
        //使用getSystemService(String)检索一个StorageManager用于访问系统存储功能。
        val mStorageManager = mContext.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val storageVolumeClazz: Class<*>?
        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume")
            //getVolumeList()方法中，列出当前绑定的所有共享/存储卷。
            val getVolumeList = mStorageManager.javaClass.getMethod("getVolumeList")
            val getPath = storageVolumeClazz?.getMethod("getPath")
            val result = getVolumeList.invoke(mStorageManager)
            val length = java.lang.reflect.Array.getLength(result)
            for (i in 0 until length) {
                val storageVolumeElement = Array.get(result, i)
                val path = getPath?.invoke(storageVolumeElement) as String
                total += getPhoneLongSize(path, false)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return formatSize(total)

    }

    /**
     * The string is the whole 11-digit number: one of the listed prefixes followed by exactly
     * eight digits. For example, 13812345678 matches, while 12012345678 does not because 12 starts
     * no listed prefix.
     */
    var MOBLIE_PHONE_PATTERN = "^(13[0-9]|15[012356789]|17[013678]|18[0-9]|14[57]|19[89]|166)[0-9]{8}"
        private set

    fun isPhoneNumber(phone: String): Boolean {
        val p = Pattern.compile(MOBLIE_PHONE_PATTERN)
        // matches() requires the entire input to fit the pattern, so leading or trailing spaces
        // make the check fail.
        val m = p.matcher(phone)
        return m.matches()
    }

    /**
     * Get activity from context
     */
    fun activity(view: View): Activity {
        return activity(view.context)
    }

    /**
     * Get activity from context
     */
    @SuppressLint("PrivateApi")
    fun activity(c: Context): Activity {
        try {
            val componentName = c::class.java.name
            if (componentName.contains("com.android.internal.policy.DecorContext")) {
                //防止遇到类似 com.android.internal.policy.DecorContext 这个类
                //通过反射获取 PhoneWindow 对象，进而获取到 Activity。
                try {
                    val mPhoneWindow = c::class.java.getDeclaredField("mPhoneWindow")
                    mPhoneWindow.isAccessible = true
                    val windowObject = mPhoneWindow.get(c)
                    val windowClass = windowObject.javaClass
                    val getContext = windowClass.getMethod("getContext")
                    val activity = getContext.invoke(windowObject)
                    return activity as Activity
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Follows baseContext links until an Activity appears. Passing the Application, for
            // instance, reaches a base context that is not a ContextWrapper, which ends the loop
            // and reaches the RuntimeException.
            var context = c
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            throw RuntimeException("666 can not find activity from context")
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * Returns the installed APK path from sourceDir, or an empty string when the package lookup
     * throws.
     */
    fun getAppPath(): String {
        var mAppPath = ""
        try {
            mAppPath = BaseApplication.get().packageManager
                .getPackageInfo(BaseApplication.get().packageName, 0)
                .applicationInfo
                .sourceDir
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mAppPath
    }

    /**
     * Get the application name
     */
    val appName: String get() {
        var mAppName = ""
        try {
            mAppName = BaseApplication.get().packageManager
                .getPackageInfo(BaseApplication.get().packageName, 0)
                .applicationInfo
                .loadLabel(BaseApplication.get().packageManager)
                .toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mAppName
    }

    /**
     * Computed on every read; -1 is returned when the lookup throws.
     */
    val appVersionCode: Int get() {
        var mAppVersionCode = -1
        try {
            mAppVersionCode = BaseApplication.get().packageManager
                .getPackageInfo(BaseApplication.get().packageName, 0)
                .versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mAppVersionCode
    }

    /**
     * Computed on every read; it is empty when the lookup throws.
     */
    val appVersionName: String get() {
        var mAppVersionName = ""
        try {
            mAppVersionName = BaseApplication.get().packageManager
                .getPackageInfo(BaseApplication.get().packageName, 0)
                .versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mAppVersionName
    }

    /**
     * Reads the default display metrics through the application's WindowManager on every access;
     * screenHeight and the conversions below repeat the same lookup.
     */
    val screenWidth: Int get() {
        val metrics = DisplayMetrics()
        val windowManager = BaseApplication.get()
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    val screenHeight: Int get() {
        val metrics = DisplayMetrics()
        val windowManager = BaseApplication.get()
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    fun displayDensity(): Float {
        val metrics = DisplayMetrics()
        val windowManager = BaseApplication.get()
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.density
    }

    /**
     * dp to px
     */
    fun convertDpToPx(dp: Float): Int {
        val metrics = DisplayMetrics()
        val windowManager = BaseApplication.get()
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // plus 0.5 is 28.0, which becomes 28.
        return (dp * metrics.density + 0.5f).toInt()
    }

    fun convertSpToPx(dp: Float): Int {
        val metrics = DisplayMetrics()
        val windowManager = BaseApplication.get()
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        // Same rounding as convertDpToPx, but with scaledDensity, which includes the font scale:
        // 14 at scaledDensity 3.3 gives 46.2, plus 0.5 is 46.7, which becomes 46.
        return (dp * metrics.scaledDensity + 0.5f).toInt()
    }

    /**
     * get status bar height
     */
    fun getStatusBarHeight(): Int {
        // The resource id is read by reflection from the internal dimen class, parsed through
        // toString().toInt(), and resolved to pixels. -1 is returned if any of these steps throws.
        var statusBarHeight = -1
        //获取status_bar_height资源的ID
        try {
            //根据资源ID获取响应的尺寸值
            val clazz = Class.forName("com.android.internal.R\$dimen")
            val `object` = clazz.newInstance()
            val id = clazz.getField("status_bar_height").get(`object`).toString().toInt()
            statusBarHeight = BaseApplication.get().resources.getDimensionPixelSize(id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return statusBarHeight
    }

    /**
     * Get网络请求的baseUrl
     */
    fun getBaseUrl(): String {
        // Base address for network requests, returned as a fixed string.
        return "http://suggestion.baidu.com/"
    }
}
