/*
 * Shows the static fragment_small_video_layout with no setup and ignores every bus event.
 */
package com.velneto.search.home.view.fragment

import com.velneto.search.R
import com.velneto.search.common.base.BaseFragment
import com.velneto.search.common.bean.BusEvent

class SmallVideoFragment:BaseFragment() {
    override fun getResourceId(): Int {
        return R.layout.fragment_small_video_layout
    }

    override fun handleBusEventImpl(event: BusEvent) {}

    override fun init() {}
}
