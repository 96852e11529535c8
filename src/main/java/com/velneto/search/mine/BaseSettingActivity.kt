/*
 * Lets the user pick a page text size from three choices in a dialog and keeps the choice under
 * the "textSize" key of the "config" preferences. The current value lives in the type field. init
 * loads it, the dialog reads it to pre-check a radio button, and each choice overwrites it. Each
 * choice then passes it to setSelectType, which updates the on-screen label and saves it. A
 * separate row opens MessageDoorActivity.
 */
package com.velneto.search.mine

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.velneto.search.R
import com.velneto.search.common.base.BaseActivity
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.utils.spReadString
import com.velneto.search.common.utils.spWrite
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_base_setting_layout.*

class BaseSettingActivity : BaseActivity(){

    // Holds the raw stored value, which is one of "small", "center" or "large" when this screen
    // wrote it.
    var type : String? = null

    override fun getResourceId(): Int {
        return R.layout.activity_base_setting_layout
    }

    override fun init() {
        MobclickAgent.onEvent(this, "2007basicsetup_page")
        vTvTitleView.setLeftToBack(this)
        // A missing key falls back to "center", so on first launch the label shows the default
        // choice.
        type = spReadString("config", "textSize", "center")
        if (type != null) {
            // setSelectType also writes the value back, so opening this screen stores "center"
            // even when nothing was saved before.
            setSelectType(type!!)
        }
    }

    override fun handleBusEventImpl(event: BusEvent) {
    }

    override fun initListener() {
        vMsgSettingView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(this@BaseSettingActivity, "2007basicsetup_messageset")
                startActivity(Intent(this@BaseSettingActivity, MessageDoorActivity::class.java))
            }
        })

        vHtmlTextSizeView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A new dialog view and AlertDialog are built on every tap, so no radio state
                // carries over between openings.
                var view = View.inflate(this@BaseSettingActivity, R.layout.dialog_text_size_setting_layout, null)
                var builder = AlertDialog.Builder(this@BaseSettingActivity)
                builder.setView(view)
                var vSmallView = view.findViewById<ConstraintLayout>(R.id.vSmallView)
                var vCenterView = view.findViewById<ConstraintLayout>(R.id.vCenterView)
                var vLargeView = view.findViewById<ConstraintLayout>(R.id.vLargeView)
                var vRbSmall = view.findViewById<RadioButton>(R.id.vRbSmall)
                var vRbCenter = view.findViewById<RadioButton>(R.id.vRbCenter)
                var vRbLarge = view.findViewById<RadioButton>(R.id.vRbLarge)
                var dialog = builder.create()
                // A stored value other than the three known strings leaves all three radio buttons
                // unchecked.
                when (type) {
                    "small" -> vRbSmall.isChecked = true
                    "center" -> vRbCenter.isChecked = true
                    "large" -> vRbLarge.isChecked = true
                }
                // One map is shared by the three row listeners of this dialog, and each puts the
                // same "text_size" key, so only the latest choice is sent.
                var map = HashMap<String, String>()
                vSmallView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The whole row drives the choice, and the three buttons are set by hand
                        // so that exactly one stays checked. Example: tapping the large row sets
                        // type to "large" and the label to "大", saves "large" and sends
                        // text_size=large.
                        type = "small"
                        if (type != null) {
                            vRbSmall.isChecked = true
                            vRbCenter.isChecked = false
                            vRbLarge.isChecked = false
                            setSelectType(type!!)
                            map.put("text_size", "small")
                            MobclickAgent.onEvent(this@BaseSettingActivity, "2007basicsetup_fontsize", map)
                        }
                        // dismiss sits outside the check, so the dialog closes after every row
                        // tap.
                        dialog.dismiss()
                    }
                })

                vCenterView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        type = "center"
                        if (type != null) {
                            vRbSmall.isChecked = false
                            vRbCenter.isChecked = true
                            vRbLarge.isChecked = false
                            setSelectType(type!!)
                            // The stored value is "center", but the analytics value sent is
                            // "middle".
                            map.put("text_size", "middle")
                            MobclickAgent.onEvent(this@BaseSettingActivity, "2007basicsetup_fontsize", map)
                        }
                        dialog.dismiss()
                    }
                })

                vLargeView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        type = "large"
                        if (type != null) {
                            vRbSmall.isChecked = false
                            vRbCenter.isChecked = false
                            vRbLarge.isChecked = true
                            setSelectType(type!!)
                            map.put("text_size", "large")
                            MobclickAgent.onEvent(this@BaseSettingActivity, "2007basicsetup_fontsize", map)
                        }
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        })
    }

    // Maps the stored key to the label text and then saves it. An unknown key leaves the label as
    // it was but is still written.
    private fun setSelectType(type : String) {
        when (type) {
            "small" -> vTvTextSizeValue.text = "小"
            "center" -> vTvTextSizeValue.text = "默认"
            "large" -> vTvTextSizeValue.text = "大"
        }
        spWrite("config", "textSize", type)
    }

}
