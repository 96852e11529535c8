/*
 * Checks that MainActivity, started from the manifest, shows page 0 with the first tab title in
 * red.
 */
package com.velneto.search

import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Test

class MainActivityTest : AppTestBase() {
    @Test
    fun startsThroughTheManifestOnHome() {
        val activity = main().get()
        assertEquals(0, activity.findViewById<com.velneto.search.common.view.MyViewPager>(R.id.vVpFragment).currentItem)
        assertEquals(ContextCompat.getColor(app, R.color.red), activity.findViewById<TextView>(R.id.v_TVItemTitle1).currentTextColor)
    }
}
