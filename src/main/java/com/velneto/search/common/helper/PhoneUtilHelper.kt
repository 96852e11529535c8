/*
 * Exposes one stateless call on a singleton object that ignores its Context argument.
 */
package com.velneto.search.common.helper

import android.content.Context

object PhoneUtilHelper {
    fun dealPhoneUtil(context: Context) {
        // Does nothing.
    }
}
