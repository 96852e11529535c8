/*
 * Shows the "config"/"messageDoor" preference as a switch, off when the preference was never
 * written. Every change the user makes is written back under the same key.
 */
package com.velneto.search.mine

import com.velneto.search.R
import com.velneto.search.common.base.BaseActivity
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.utils.spReadBoolean
import com.velneto.search.common.utils.spWrite
import kotlinx.android.synthetic.main.activity_message_door_layout.*

class MessageDoorActivity : BaseActivity() {

    override fun getResourceId(): Int {
        return R.layout.activity_message_door_layout
    }

    override fun init() {
        vTvTitleView.setLeftToBack(this)
        // Set before initListener attaches the listener, so opening the screen writes nothing.
        vMessageDoorSwitch.isChecked = spReadBoolean("config", "messageDoor", false)
    }

    override fun initListener() {
        // Each toggle is written as it happens, with no separate save step, so leaving the screen
        // keeps the last state.
        vMessageDoorSwitch.setOnCheckedChangeListener { _, isChecked ->
            spWrite("config", "messageDoor", isChecked)
        }
    }

    override fun handleBusEventImpl(busEvent: BusEvent) {
    }

}
