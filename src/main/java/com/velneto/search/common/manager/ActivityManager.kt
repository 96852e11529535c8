/*
 * Keeps activities in the order they were added, without duplicates, so obtainTop returns the
 * newest one, or null when the list is empty. getList hands out the backing list itself. finishAll
 * finishes each activity and empties the list by iterating over a copy.
 */
package com.velneto.search.common.manager

import android.app.Activity

/**
 * @Function Activity列表维护管理
 */
object ActivityManager {
    private val list = ArrayList<Activity>()

    fun getList(): java.util.ArrayList<Activity> {
        return list
    }
    fun add(baseActivity: Activity) {
        if (!list.contains(baseActivity)) {
            list.add(baseActivity)
        }
    }

    fun obtainTop(): Activity? {
        return if (list.size > 0) list[list.size - 1] else null
    }

    fun remove(baseActivity: Activity) {
        if (list.contains(baseActivity)) {
            list.remove(baseActivity)
        }
    }

    fun finishAll() {
        // 遍历副本，避免边遍历边删除
        for (activity in list.toList()) {
            activity.finish()
            list.remove(activity)
        }
    }
}
