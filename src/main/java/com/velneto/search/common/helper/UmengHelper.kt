/*
 * Offers an init method that takes a context and performs no work.
 */
package com.velneto.search.common.helper

import android.content.Context

/**
 * @Function 友盟统计功能
 */
object UmengHelper {

    private const val maxErrorCount = 10
    private const val channelErrorCountKey = ""

    fun init(context: Context) {
    }

}
