/*
 * Mirrors the boolean "filterNew" entry of the "config" preferences in a switch. init loads it,
 * defaulting to off, and each toggle writes the new state and then posts Bus.FILTER_NEW_DOOR.
 */
package com.velneto.search.mine

import android.widget.CompoundButton
import com.velneto.search.R
import com.velneto.search.common.base.BaseActivity
import com.velneto.search.common.bean.Bus
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.utils.postEvent
import com.velneto.search.common.utils.spReadBoolean
import com.velneto.search.common.utils.spWrite
import kotlinx.android.synthetic.main.activity_filter_new_layout.*

class FilterNewActivity : BaseActivity(){

    override fun getResourceId(): Int {
        return R.layout.activity_filter_new_layout
    }

    override fun init() {
        vTvTitleView.setLeftToBack(this)
        var isFilterNew = spReadBoolean("config", "filterNew", false)
        // Setting isChecked fires any change listener already attached, which would save the same
        // value and post the event again.
        vFilterNewSwitch.isChecked = isFilterNew
    }

    override fun handleBusEventImpl(event: BusEvent) {
    }

    override fun initListener() {
        vFilterNewSwitch.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The write happens before the post, so a handler that reads the preference on
                // that event sees the new value.
                spWrite("config", "filterNew", isChecked)
                postEvent(Bus.FILTER_NEW_DOOR)
            }
        })
    }

}
