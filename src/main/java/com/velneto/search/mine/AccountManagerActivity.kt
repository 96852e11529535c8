/*
 * Lets the user sign out from the title bar's right button: a tap posts Bus.LOGOUT and then opens
 * LoginActivity.
 */
package com.velneto.search.mine

import android.content.Intent
import android.view.View
import com.velneto.search.R
import com.velneto.search.common.base.BaseActivity
import com.velneto.search.common.bean.Bus
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.utils.postEvent
import kotlinx.android.synthetic.main.activity_account_manager_layout.*

class AccountManagerActivity : BaseActivity(){

    override fun getResourceId(): Int {
        return R.layout.activity_account_manager_layout
    }

    // Guards the logout tap; it starts true and nothing in this class sets it to false.
    var logout = true

    override fun init() {
        vTvTitleView.setLeftToBack(this)
        // mRightButtonTV is nullable, so without a right button no listener is attached and logout
        // cannot start from here.
        vTvTitleView.mRightButtonTV?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (logout) {
                    postEvent(Bus.LOGOUT)
                    startActivity(Intent(this@AccountManagerActivity, LoginActivity::class.java))
                }
            }
        })
    }

    override fun handleBusEventImpl(event: BusEvent) {
    }

    override fun initListener() {
    }

}
