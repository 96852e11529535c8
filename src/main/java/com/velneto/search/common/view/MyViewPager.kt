/*
 * Adds a ViewPager switch that turns swiping off, and page jumps that skip the animation. Both
 * touch methods check isScrollble on every event. setCurrentItem installs a new MScroller by
 * reflection on each call before it delegates to the base class.
 */
package com.velneto.search.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.velneto.search.R
import com.velneto.search.common.utils.MScroller

class MyViewPager : ViewPager {
  var isScrollble = true

  /*不可滑动时直接消费触摸事件*/
  override fun onTouchEvent(ev: MotionEvent?): Boolean {
    // When swiping is off, every touch is consumed here so no page drag starts, and interception
    // below returns false so child views still get their events.
    if (!isScrollble) return true
    return super.onTouchEvent(ev)
  }

  /*设置 事件拦截*/
  override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
    if (!isScrollble) return false
    return super.onInterceptTouchEvent(ev)
  }

  /*跨越多页时无动画切换*/
  override fun setCurrentItem(item: Int) {
    val context: Context = findViewById<MyViewPager>(R.id.vVpFragment).getContext()
    val mScroller = MScroller(context)
    val mScrollerField = ViewPager::class.java.getDeclaredField("mScroller")
    mScrollerField.setAccessible(true)
    mScrollerField.set(findViewById<MyViewPager>(R.id.vVpFragment), mScroller)
    // A gap of more than one page, such as 0 to 3, runs with the no-duration flag on and then
    // resets it; a move such as 2 to 3 keeps the flag off.
    if (Math.abs(getCurrentItem() - item) > 1) {
      mScroller.setNoDuration(true)
      super.setCurrentItem(item)
      mScroller.setNoDuration(false)
    } else {
      mScroller.setNoDuration(false)
      super.setCurrentItem(item)
    }
  }

  constructor(context: Context) : super(context) {}
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
}
