/*
 * Gathers app-wide Kotlin helpers: EventBus posting, a rotating list of hot-search strings kept as
 * JSON in the "config" preferences file, soft keyboard control, preference and Gson shortcuts,
 * runtime permission requests through RxPermissions, URL matching, network checks and finding the
 * Activity behind a View or Context. The HostPot functions share stored state: each one reads the
 * saved object, moves its start index and writes it back, so repeated calls walk through the list.
 * The View-based permission helper casts the host Activity to RxAppCompatActivity and throws if it
 * is some other Activity.
 */
package com.velneto.search.common.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.google.gson.Gson
import com.velneto.search.app.BaseApplication
import com.velneto.search.common.api.attach
import com.velneto.search.common.api.repo.HostPot
import com.velneto.search.common.bean.BusEvent
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity

import io.reactivex.functions.Consumer

import java.lang.reflect.Type
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus

/**
 * One shared Gson instance serves getHostPot, setHostPot, toJson and both fromJson overloads.
 */
val gson = Gson()

// top-level domains accepted by isUrl
val topLevelDomains = arrayOf("top","com.cn", "com", "net", "cn", "cc", "gov", "cn", "hk")

/**
 * Picks the BusEvent constructor from how many leading arguments are non-null. The checks only
 * look at a prefix, so a null ends the run: postEvent(3, "a", null, "c") posts BusEvent(3, "a")
 * and drops "c".
 */
inline fun Any.postEvent(eventId: Int, data1: Any? = null, data2: Any? = null, data3: Any? = null, data4: Any? = null) {
    logd("postEvent $eventId $data1 $data2 $data3 $data4")
    when {
        data1 != null && data2 != null && data3 != null && data4 != null ->
            EventBus.getDefault().post(BusEvent(eventId, data1, data2, data3, data4))
        data1 != null && data2 != null && data3 != null ->
            EventBus.getDefault().post(BusEvent(eventId, data1, data2, data3))
        data1 != null && data2 != null ->
            EventBus.getDefault().post(BusEvent(eventId, data1, data2))
        data1 != null ->
            EventBus.getDefault().post(BusEvent(eventId, data1))
        else -> EventBus.getDefault().post(BusEvent(eventId))
    }
}

fun getHostPot(): HostPot? {
    // Reads the stored JSON with an empty default, so callers must handle a null result.
    val json = Candy.spReadString("config", "hostPot", "")
    val hostPot: HostPot? = gson.fromJson(json, HostPot::class.java)
    return hostPot
}

fun setHostPot(hostPot: HostPot) {
    val json = gson.toJson(hostPot)
    Candy.spWrite("config", "hostPot", json)
}

/**
 * Returns four entries in a row from start, wrapping around the list, then saves start + 4.
 * Example: with 6 entries and start 4 it returns indices 4, 5, 0, 1 and saves 2. With fewer than
 * four entries some repeat: 2 entries and start 0 give 0, 1, 0, 1. Returns null when nothing is
 * stored or the list is empty.
 */
fun getFourHostPotList(): List<String>? {
    val hostPot = getHostPot()
    if (hostPot?.result.isNullOrEmpty()) return null
    val r = hostPot?.result!!
    val start = hostPot.start
    val words = listOf(
        r[start % r.size],
        r[(start + 1) % r.size],
        r[(start + 2) % r.size],
        r[(start + 3) % r.size]
    )
    // Saving the moved index makes the next call carry on after the four entries just returned.
    hostPot.start = (hostPot.start + 4) % r.size
    setHostPot(hostPot)
    return words
}

/**
 * Moves start by 4 before reading, so it returns the entry the next getFourHostPotList call will
 * begin with. Example: 6 entries and start 4 save start 2 and return r[2]. Returns "" when nothing
 * is stored or the list is empty.
 */
fun playHostPot(): String {
    val hostPot = getHostPot()
    val r = hostPot?.result

    return if (hostPot == null || r.isNullOrEmpty()) ""
    else run {
        hostPot.start = (hostPot.start + 4) % r.size
        setHostPot(hostPot)
        // This return exits playHostPot itself, not just the run block.
        return r[hostPot.start]
    }
}


/**
 * These extensions ignore their receiver, so any object can toast or log through Candy.
 */
fun Any.toast(message: String, duration: Int = Toast.LENGTH_SHORT) = Candy.toast(message, duration)

fun Any.logd(text: String) = Candy.logd(text)
fun Any.loge(text: String) = Candy.loge(text)

/**
 * 隐藏软键盘
 */
fun Activity.hideSoftKeyboard() {
    if (!isActivityAlive()) {
        return
    }
    // The decor view's window token names the window whose input method is hidden. The view is
    // null until the window has built its decor, and then nothing is done.
    val manager = BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val view = window.peekDecorView()
    if (view != null) {
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

inline fun View.hideSoftKeyboard() = activity().hideSoftKeyboard()

/**
 * 显示软键盘
 */
fun Activity.showSoftKeyboard(edit: EditText) {
    if (!isActivityAlive()) {
        return
    }
    // Focus is requested first so the input method has a view to attach to.
    edit.requestFocus()
    (BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(edit, 0)
}

inline fun View.showSoftKeyboard(edit: EditText) = activity().showSoftKeyboard(edit)

/**
 * These preference wrappers pass fileName and key to Candy, using defaults of false, 0, 0L and "".
 */
inline fun Any.spReadBoolean(fileName: String, key: String, defaultValue: Boolean = false) =
    Candy.spReadBoolean(fileName, key, defaultValue)

inline fun Any.spReadInt(fileName: String, key: String, defaultValue: Int = 0) =
    Candy.spReadInt(fileName, key, defaultValue)

inline fun Any.spReadLong(fileName: String, key: String, defaultValue: Long = 0) =
    Candy.spReadLong(fileName, key, defaultValue)

inline fun Any.spReadString(fileName: String, key: String, defaultValue: String = "") =
    Candy.spReadString(fileName, key, defaultValue)

inline fun Any.spWrite(fileName: String, key: String, value: Any) = Candy.spWrite(fileName, key, value)

/**
 * 对象转换成json字符串
 */
fun Any.toJson(any: Any?): String =
    gson.toJson(any)

/**
 * json字符串转换成指定对象
 */
fun <T> Any.fromJson(json: String, classOfT: Class<T>): T = gson.fromJson(json, classOfT)
/**
 * Takes a Type so generic targets keep their type arguments, which a Class alone would lose.
 */
fun <T> Any.fromJson(json: String, typeOfT: Type): T = gson.fromJson(json, typeOfT)

/**
 * Only checks isFinishing. An Activity that is already destroyed but not finishing still counts as
 * alive.
 */
fun Activity.isActivityAlive() =
    !isFinishing


/**
 * Returns true only for a granted permission. A denial that may still show a rationale is just
 * logged. A permanent denial also shows a dialog that maps the permission to a readable label
 * (unlisted ones get a generic word) and offers the app's settings page.
 */
fun Activity.handlePermissionRequestResult(permission: Permission): Boolean {
    if (permission.granted) {
        logd("${permission.name} granted !")
        return true
    } else if (permission.shouldShowRequestPermissionRationale) {
        logd("${permission.name} denied without never ask again !")
    } else {
        loge("${permission.name} denied never ask again !")
        val name: String =
            when (permission.name) {
                Manifest.permission.ACCESS_COARSE_LOCATION -> "位置信息"
                Manifest.permission.CAMERA -> "相机"
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE -> "存储空间"
                Manifest.permission.READ_PHONE_STATE -> "读写手机设备号"
                Manifest.permission.READ_CONTACTS -> "通讯录"
                Manifest.permission.CALL_PHONE -> "电话"
                Manifest.permission.RECORD_AUDIO -> "麦克风"
                else -> "一些"
            }
        AlertDialog.Builder(this)
            .setTitle("权限提示")
            .setMessage("我们需要的 $name 权限被你拒绝或者系统发生错误申请失败，请你到设置页面手动授权，否则部分功能无法正常使用！")
            .setPositiveButton("去设置") { dialog, _ ->
                dialog.dismiss()
                // The package URI points the settings screen at this app's own details page.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", BaseApplication.get().packageName, null)
                startActivity(intent)
            }
            .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }
    return false
}

//申请权限，并监听
fun RxAppCompatActivity.requestPermissions(permissions: Array<String>, requestResult: Consumer<Boolean>) {
    // requestEach emits one Permission per name, and all() folds them into a single Boolean that
    // is true only if every permission is granted. Each denied one may show its own dialog. On
    // error two toasts are shown instead of calling requestResult.
    RxPermissions(this)
        .requestEach(*permissions)
        .attach(this)
        .all { this@requestPermissions.handlePermissionRequestResult(it) }
        .subscribe(
            { requestResult.accept(it) },
            {
                it.printStackTrace()
                toast("主动申请权限[${permissions.joinToString(" ")}]遇到问题")
                toast("请手动同意权限[${permissions.joinToString(" ")}]")
            })
}

fun View.requestPermissions(permissions: Array<String>, requestResult: Consumer<Boolean>) {
    // The Activity is cast through rx(), and bindUntilEvent(DESTROY) stops the result once that
    // Activity is destroyed.
    val holder = activity().rx()
    RxPermissions(holder)
        .requestEach(*permissions)
        .all { holder.handlePermissionRequestResult(it) }
        .compose(holder.bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(
            { requestResult.accept(it) },
            {
                it.printStackTrace()
                toast("权限[${permissions.joinToString(" ")}]申请遇到问题")
                toast("请手动同意权限[${permissions.joinToString(" ")}]")
            })
}


fun String.isPhoneNumber() =
    Candy.isPhoneNumber(this)

fun Any.isUrl(url: String): Boolean =
    Pattern.compile(
        "((https?|s?ftp|irc[6s]?|git|afp|telnet|smb):" +
                "//)?((\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})|((www\\." +
                "|[a-zA-Z\\.\\-]+\\.)?[a-zA-Z0-9\\-]+\\." +
                StringBuilder().apply {
                    append("(")
                    // map is used only for its side effect and builds "(top|com.cn|...|hk|".
                    topLevelDomains.map {
                        append(it)
                        append("|")
                    }
                    // Removes the trailing "|". topLevelDomains must not be empty, or this deletes
                    // the opening parenthesis instead.
                    deleteCharAt(length - 1)
                }
                    .append(")")
                    .toString()
                + "(:[0-9]{1,5})?))((/[a-zA-Z0-9\\./,;\\?'\\+&" +
                "%\\$#=~_\\-]*)|([^\\u4e00-\\u9fa5\\s0-9a-zA-Z" +
                "\\./,;\\?'\\+&%\\$#=~_\\-]*))", Pattern.CASE_INSENSITIVE)
        .matcher(url)
        .matches()

fun View.activity(): Activity = Candy.activity(this)
/**
 * Unchecked cast that throws ClassCastException for an Activity that is not an
 * RxAppCompatActivity.
 */
fun Activity.rx() = this as RxAppCompatActivity
inline fun Context.activity(): Activity {
    try {
        // For a DecorContext it reads the private mPhoneWindow field by reflection and returns
        // that window's context. Any failure, including a context that is not an Activity, is
        // printed, and the code falls back to the wrapper walk below.
        if (javaClass.name.contains("com.android.internal.policy.DecorContext")) {
            val declaredField = javaClass.getDeclaredField("mPhoneWindow")
            declaredField.isAccessible = true
            val phoneWindow = declaredField[this]!!
            val windowClass: Class<*> = phoneWindow.javaClass
            val getContext = windowClass.getMethod("getContext")
            return getContext.invoke(phoneWindow) as Activity
        }
    } catch (e: Exception) {
        e.printStackTrace()

    }
    var context: Context = this
    // Unwraps baseContext until it reaches an Activity. If it reaches a context that is not a
    // ContextWrapper first, it throws.
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    throw RuntimeException("can not find activity from this context")
}

inline fun Any.hasNetwork(): Boolean {
    val manager = BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val info = manager.activeNetworkInfo
    // All three checks must pass: active network info exists, reports connected, and is in the
    // CONNECTED state.
    return info != null && info.isConnected && info.state == NetworkInfo.State.CONNECTED
}
