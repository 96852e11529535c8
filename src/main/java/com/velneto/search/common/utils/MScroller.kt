package com.velneto.search.common.utils

import android.content.Context
import android.widget.Scroller

/**
 * The pager's scroller: with setNoDuration(true) every scroll it starts ends at once.
 */
class MScroller(context: Context) : Scroller(context) {
    private var noDuration = false

    fun setNoDuration(noDuration: Boolean) {
        this.noDuration = noDuration
    }

    // The four-argument startScroll calls this one, so both are covered.
    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, if (noDuration) 0 else duration)
    }
}
