/*
 * Takes a phone number from vEtPhone when vBtnLogin is tapped. A number Candy.isPhoneNumber
 * rejects gets a toast and the screen stays open; an accepted one is posted as Bus.LOGIN and the
 * screen closes.
 */
package com.velneto.search.mine

import com.velneto.search.R
import com.velneto.search.common.base.BaseActivity
import com.velneto.search.common.bean.Bus
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.utils.Candy
import com.velneto.search.common.utils.postEvent
import com.velneto.search.common.utils.toast
import kotlinx.android.synthetic.main.activity_login_layout.*

class LoginActivity : BaseActivity() {

    override fun getResourceId(): Int {
        return R.layout.activity_login_layout
    }

    override fun init() {
        vTvTitleView.setLeftToBack(this)
    }

    override fun initListener() {
        vBtnLogin.setOnClickListener {
            // The trimmed text is both what gets checked and what gets posted, so spaces around
            // the number never reach other screens.
            val number = vEtPhone.text.toString().trim()
            if (!Candy.isPhoneNumber(number)) {
                toast("请输入正确的手机号")
            } else {
                // Other screens learn of the login through the bus.
                postEvent(Bus.LOGIN, number)
                finish()
            }
        }
    }

    override fun handleBusEventImpl(busEvent: BusEvent) {
    }

}
