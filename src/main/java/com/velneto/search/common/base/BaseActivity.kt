/*
 * Base activity that connects each screen to the shared event bus, the activity registry and the
 * analytics pause and resume hooks, then hands setup to subclasses. onCreate fixes the order:
 * subscribe, set the layout, register, tint the status bar white, then call init and initListener.
 * BusEvent finish actions are handled here, and every other action goes to handleBusEventImpl.
 */
package com.velneto.search.common.base

import android.graphics.Color
import android.os.Bundle
import com.velneto.search.common.bean.Bus
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.manager.ActivityManager
import com.velneto.search.common.utils.StatusBarUtil
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : RxAppCompatActivity() {
    abstract fun getResourceId(): Int
    abstract fun init()
    abstract fun initListener()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // The layout is set before init so subclasses can look up views there.
        setContentView(getResourceId())
        ActivityManager.add(this)
        StatusBarUtil.setColor(this, Color.WHITE, 0)
        init()
        initListener()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(busEvent: BusEvent) {
        when (busEvent.act) {
            Bus.FINISH -> {
                if (busEvent.obj == javaClass.simpleName) finish()
            }
            Bus.FINISH_EXCEPT -> {
                // Closes every subscribed activity whose simple class name differs from obj,
                // leaving only the named screen.
                if (busEvent.obj != javaClass.simpleName) finish()
            }
            Bus.FINISH_ALL -> finish()
            else -> handleBusEventImpl(busEvent)
        }
    }

    abstract fun handleBusEventImpl(busEvent: BusEvent)


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering matches the register in onCreate so the bus drops its reference to this
        // activity.
        EventBus.getDefault().unregister(this)
        ActivityManager.remove(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

}
