package com.velneto.search.common.utils

import android.os.SystemClock

object Utils {
    private var lastAcceptedClick = 0L

    /**
     * true for a tap to act on; false for one less than 1000 ms after the last accepted tap.
     * Only accepted taps move the mark.
     */
    fun isCheckFastClick(): Boolean {
        val now = SystemClock.uptimeMillis()
        if (lastAcceptedClick != 0L && now - lastAcceptedClick < 1000) return false
        lastAcceptedClick = now
        return true
    }
}
