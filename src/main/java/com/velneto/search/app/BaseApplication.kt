package com.velneto.search.app

import android.app.Application
import com.velneto.search.common.helper.ApplicationHelper

class BaseApplication : Application() {

    companion object {
        private lateinit var instance: BaseApplication

        /**
         * The running application; set in onCreate, so it must not be read before that.
         */
        fun get(): BaseApplication = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ApplicationHelper.init(this)
    }
}
