/*
 * Tests the mine tab and the screens it leads to: about, base settings, the message and filter
 * switches, account manager, download space, login, and the bus finish events. AppTestBase
 * registers this object on the bus, so seen() receives every BusEvent alongside record(). For
 * FILTER_NEW_DOOR, seen() also notes the filterNew preference as it stands when the event arrives.
 * Activities are built through setup() without the main screen unless a test starts it.
 */
package com.velneto.search

import android.app.Activity
import android.content.Intent
import android.os.Process
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import com.velneto.search.common.bean.Bus
import com.velneto.search.common.bean.BusEvent
import com.velneto.search.common.utils.Candy
import com.velneto.search.common.view.TitleBarView
import com.velneto.search.mine.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

class MineScreensTest : AppTestBase() {
    val events = mutableListOf<BusEvent>()
    /**
     * Stays null unless a FILTER_NEW_DOOR event is delivered.
     */
    var filterAtPost: Boolean? = null

    @Subscribe fun seen(e: BusEvent) {
        events.add(e)
        if (e.act == Bus.FILTER_NEW_DOOR) filterAtPost = Candy.spReadBoolean("config", "filterNew")
    }

    private fun <T : Activity> open(c: Class<T>, i: Intent? = null) = Robolectric.buildActivity(c, i).setup().get()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Consumes one started intent and returns its class name, or null if none is queued.
     */
    private fun started() = nextStarted()?.component?.className

    @Test fun mineRows() {
        val m = main().get(); m.click(R.id.v_GMine)
        m.click(R.id.vTvLoginAction); assertEquals(LoginActivity::class.java.name, started())
        m.click(R.id.vSettingView); assertEquals(BaseSettingActivity::class.java.name, started())
        m.click(R.id.vAboutView); assertEquals(AboutActivity::class.java.name, started())
    }

    @Test fun about() {
        val a = open(AboutActivity::class.java)
        assertEquals("搜索1.0", a.findViewById<TextView>(R.id.vTvAppVersion).text.toString())
        // Both rows open PrivacyPolicyActivity, with a "url" extra that names the page.
        for ((row, page) in listOf(R.id.vServiceAgreementView to "searchAgreement", R.id.vPrivacyPolicyView to "searchPolicy")) {
            a.click(row); val i = nextStarted()!!
            assertEquals(PrivacyPolicyActivity::class.java.name, i.component?.className)
            assertEquals("http://cms.app-site.example/$page.html", i.getStringExtra("url"))
        }
    }

    @Test fun baseSettings() {
        var s = open(BaseSettingActivity::class.java)
        val label = { s.findViewById<TextView>(R.id.vTvTextSizeValue).text.toString() }
        assertEquals("默认", label())
        val words = mapOf("large" to "大", "small" to "小", "center" to "默认")
        // rb is the button expected to be checked when the dialog opens, that is the previous
        // choice: center, then large, then small.
        var rb = R.id.vRbCenter
        for ((key, row, next) in listOf(Triple("large", R.id.vLargeView, R.id.vRbLarge),
                Triple("small", R.id.vSmallView, R.id.vRbSmall), Triple("center", R.id.vCenterView, R.id.vRbCenter))) {
            s.click(R.id.vHtmlTextSizeView)
            val d = ShadowDialog.getLatestDialog()
            assertTrue(d.findViewById<RadioButton>(rb).isChecked)
            d.findViewById<View>(row).performClick()
            assertFalse(d.isShowing); assertEquals(words[key], label())
            assertEquals(key, Candy.spReadString("config", "textSize"))
            // A fresh activity must show the same label, so the choice is stored and not only
            // displayed.
            s = open(BaseSettingActivity::class.java); assertEquals(words[key], label())
            rb = next
        }
        s.click(R.id.vMsgSettingView)
        val i = nextStarted()!!
        assertEquals(MessageDoorActivity::class.java.name, i.component?.className)
        // Each call opens a new activity, so the second check reads the stored switch state.
        val door = { open(MessageDoorActivity::class.java, i).findViewById<Switch>(R.id.vMessageDoorSwitch) }
        door().apply { assertFalse(isChecked); performClick() }
        assertTrue(door().isChecked)
    }

    @Test fun filterNew() {
        Candy.spWrite("config", "filterNew", true)
        val sw = open(FilterNewActivity::class.java).findViewById<Switch>(R.id.vFilterNewSwitch)
        // Opening with the stored value true checks the switch without posting FILTER_NEW_DOOR.
        assertTrue(sw.isChecked); assertFalse(Bus.FILTER_NEW_DOOR in posted)
        sw.performClick()
        // false here means the preference was written before the event was posted.
        assertEquals(false, filterAtPost) // read by a subscriber when the event arrived
    }

    @Test fun accountManager() {
        val a = open(AccountManagerActivity::class.java)
        val bar = a.findViewById<TitleBarView>(R.id.vTvTitleView)
        // The right button posts LOGOUT and opens login without finishing; child 0 of the bar is
        // the back control, which does finish.
        bar.mRightButtonTV!!.performClick()
        assertTrue(Bus.LOGOUT in posted); assertEquals(LoginActivity::class.java.name, started())
        assertFalse(a.isFinishing)
        bar.getChildAt(0).performClick(); assertTrue(a.isFinishing)
    }

    @Test fun download() {
        val sm = app.getSystemService(StorageManager::class.java)
        for ((n, free) in listOf(50, 206).withIndex()) {
            val dir = folder.newFolder("v$n")
            shadowOf(sm).addStorageVolume(StorageVolume.Builder("v$n", dir, "v$n", Process.myUserHandle(), "mounted").build())
            // Each volume reports 1000 blocks, with free and available both set to its free count.
            ShadowStatFs.registerStats(dir, 1000, free, free)
        }
        // (50 + 206) blocks of 4096 bytes = 1 MB
        assertEquals("可用空间:1.00M", open(DownloadActivity::class.java).findViewById<TextView>(R.id.vTvPhoneSize).text.toString())
    }

    @Test fun login() {
        val l = open(LoginActivity::class.java); val phone = l.findViewById<EditText>(R.id.vEtPhone)
        // "12345" is refused with a toast, and the screen stays open.
        phone.setText("12345"); l.click(R.id.vBtnLogin)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast()); assertFalse(l.isFinishing)
        phone.setText("13912345678"); l.click(R.id.vBtnLogin)
        // An 11-digit number is posted once as the LOGIN event's obj, and the screen finishes.
        assertEquals("13912345678", events.single { it.act == Bus.LOGIN }.obj); assertTrue(l.isFinishing)
    }

    @Test fun busFinish() {
        val a = open(AboutActivity::class.java); val d = open(DownloadActivity::class.java)
        val f = open(FilterNewActivity::class.java)
        fun done() = listOf(a, d, f).map { it.isFinishing }
        // FINISH finishes only the named activity, FINISH_EXCEPT finishes every other one, and
        // FINISH_ALL finishes the rest: true,false,false, then true,false,true, then all true.
        EventBus.getDefault().post(BusEvent(Bus.FINISH, "AboutActivity"))
        assertEquals(listOf(true, false, false), done())
        EventBus.getDefault().post(BusEvent(Bus.FINISH_EXCEPT, "DownloadActivity"))
        assertEquals(listOf(true, false, true), done())
        EventBus.getDefault().post(BusEvent(Bus.FINISH_ALL))
        assertEquals(listOf(true, true, true), done())
    }
}
