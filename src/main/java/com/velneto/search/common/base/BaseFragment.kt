package com.velneto.search.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velneto.search.common.bean.BusEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment : Fragment() {
    abstract fun getResourceId(): Int
    abstract fun init()
    abstract fun handleBusEventImpl(event: BusEvent)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getResourceId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered only while the view exists (until onDestroyView), so handlers can always
        // call requireView(); registered before init() so events posted during setup arrive.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        init()
    }

    /**
     * Delivered on the main thread, so subclass handlers may touch UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(busEvent: BusEvent) {
        handleBusEventImpl(busEvent)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
