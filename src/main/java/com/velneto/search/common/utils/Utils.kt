package com.velneto.search.common.utils

import android.os.SystemClock

object Utils {
    private const val MIN_CLICK_INTERVAL = 1000L
    private var lastAcceptedClick: Long? = null

    /**
     * true for a tap to act on; false for one less than 1000 ms after the last accepted tap.
     * Only accepted taps move the mark.
     */
    fun isCheckFastClick(): Boolean {
        val now = SystemClock.uptimeMillis()
        val last = lastAcceptedClick
        // A clock behind the mark (a test's reset clock) counts as a fresh start.
        if (last != null && now >= last && now - last < MIN_CLICK_INTERVAL) return false
        lastAcceptedClick = now
        return true
    }
}
