/*
 * Holds app-wide state in top-level variables that ApplicationHelper sets and reads. init must run
 * before anything reads appContext: getActivity returns the stored activity when one was set by
 * initActivity, and otherwise falls back to the lateinit appContext, which throws if init has not
 * run. setBackstage only logs mainActivityBackRun.
 */
package com.velneto.search.common.helper

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

lateinit var appContext: Application

var actvity: Activity? = null

/**
 * App是否位于前台
 */
var isForeground = true

/**
 * 是否从后台切换到前台
 * true:是
 * false:否
 */
var demoActivityBackRun: Boolean = false

/**
 * 工作面板是否在后台
 * true:是
 * false:否
 */
var mainActivityBackRun: Boolean = false

/**
 * @Function APP状态场景信息
 */
object ApplicationHelper {

    fun init(application: Application) {
        appContext = application
    }

    fun setMainActivityBackRun(isRun: Boolean) {
        mainActivityBackRun = isRun
    }

    fun setBackstage(context: Context) {
        Log.i("context", "setBackstage $mainActivityBackRun")
        if (mainActivityBackRun) { //工作面板在后台
        }
    }

    fun initActivity(activityTemp: Activity) {
        actvity = activityTemp
    }

    fun getActivity(): Context {
        if (actvity != null) {
            return actvity!!
        }
        return appContext
    }

    /**
     * App是否位于前台
     */
    fun isForeground(): Boolean {
        return isForeground
    }

    /**
     * 检查是否是调试模式（已打包）
     */
    fun isApkInDebug(): Boolean {
        // Reading appContext before init throws, and the catch turns that into false. Logging
        // gated on this check therefore stays off until init has run.
        return try {
            val info = appContext.applicationInfo
            info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {
            false
        }
    }
}
