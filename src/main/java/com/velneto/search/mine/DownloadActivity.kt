/*
 * Shows the download screen with a back-enabled title and a label giving the device's available
 * space.
 */
package com.velneto.search.mine

import com.velneto.search.R
import com.velneto.search.common.base.BaseActivity
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.utils.Candy
import kotlinx.android.synthetic.main.activity_download_layout.*

class DownloadActivity : BaseActivity(){

    override fun initListener() {
    }

    override fun getResourceId(): Int {
        return R.layout.activity_download_layout
    }

    override fun init() {
        vTvTitleView.setLeftToBack(this)
        // The prefix is joined to whatever getTotalAvailableSize returns for this context, with no
        // formatting added here.
        vTvPhoneSize.text = "可用空间:" + Candy.getTotalAvailableSize(this)
    }

    override fun handleBusEventImpl(event: BusEvent) {
    }

}
