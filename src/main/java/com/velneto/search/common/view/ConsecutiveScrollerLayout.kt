package com.velneto.search.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.ScrollingView
import com.velneto.search.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * A vertical layout whose children lie one after another and scroll as one list (its own scrollY).
 * A consecutive child that can scroll itself (the web view) takes the scroll while its top sits at
 * the top (below the pinned sticky views) and its content can still move. A non-consecutive child
 * fills the view height and handles its own touches. Sticky children, once scrolled to, stay pinned
 * at the top (drawn there through translationY), stacked in order.
 */
class ConsecutiveScrollerLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    interface OnPermanentStickyChangeListener {
        fun onStickyChange(views: List<View>)
    }

    class LayoutParams : ViewGroup.MarginLayoutParams {
        var isConsecutive = true
        var isSticky = false

        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs) {
            val a = c.obtainStyledAttributes(attrs, R.styleable.ConsecutiveScrollerLayout_Layout)
            isConsecutive = a.getBoolean(R.styleable.ConsecutiveScrollerLayout_Layout_layout_isConsecutive, true)
            isSticky = a.getBoolean(R.styleable.ConsecutiveScrollerLayout_Layout_layout_isSticky, false)
            a.recycle()
        }

        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: ViewGroup.LayoutParams) : super(source)
        constructor(source: ViewGroup.MarginLayoutParams) : super(source)
        constructor(source: LayoutParams) : super(source) {
            isConsecutive = source.isConsecutive
            isSticky = source.isSticky
        }
    }

    private var stickyListener: OnPermanentStickyChangeListener? = null
    private var pinned: List<View> = emptyList()
    private var drawOrder = IntArray(0)
    private var scrollRange = 0
    // Child tops as laid out here; kept because a WebView under Robolectric never takes its frame.
    private val tops = HashMap<View, Int>()

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastY = 0f
    private var dragging = false
    private var canDrag = true

    init {
        // Pinned sticky views are drawn (and touched) above the others.
        setChildrenDrawingOrderEnabled(true)
    }

    fun setOnPermanentStickyChangeListener(listener: OnPermanentStickyChangeListener?) {
        stickyListener = listener
    }

    /**
     * After a child's content changed: asks for a new measure and layout (which re-checks scroll
     * and sticky state again), and re-checks them now against the current layout.
     */
    fun checkLayoutChange() {
        requestLayout()
        scrollTo(0, scrollY)
        updateSticky()
    }

    /** Scrolls until view's top meets the top (below the sticky views before it); later children restart at their own top. */
    fun scrollToChild(view: View?) {
        if (view == null || view.parent !== this) return
        for (i in indexOfChild(view) + 1 until childCount) {
            val child = getChildAt(i)
            if (child.scrollY != 0) child.scrollTo(child.scrollX, 0)
        }
        scrollTo(0, anchor(view))
        updateSticky()
    }

    override fun scrollTo(x: Int, y: Int) = super.scrollTo(0, y.coerceIn(0, scrollRange))

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        updateSticky()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val viewHeight = MeasureSpec.getSize(heightMeasureSpec)
        for (child in visibleChildren()) {
            val lp = lp(child)
            val widthSpec = getChildMeasureSpec(widthMeasureSpec,
                paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin, lp.width)
            val fill = max(0, viewHeight - paddingTop - paddingBottom - lp.topMargin - lp.bottomMargin)
            val heightSpec = when {
                !lp.isConsecutive || lp.height == ViewGroup.LayoutParams.MATCH_PARENT ->
                    MeasureSpec.makeMeasureSpec(fill, MeasureSpec.EXACTLY)
                lp.height >= 0 -> MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                child is WebView || child is ScrollingView -> MeasureSpec.makeMeasureSpec(fill, MeasureSpec.AT_MOST)
                else -> MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            }
            child.measure(widthSpec, heightSpec)
        }
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            getDefaultSize(suggestedMinimumHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var y = paddingTop
        tops.clear()
        for (child in visibleChildren()) {
            val lp = lp(child)
            y += lp.topMargin
            val x = paddingLeft + lp.leftMargin
            tops[child] = y
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            y += child.measuredHeight + lp.bottomMargin
        }
        scrollRange = max(0, y + paddingBottom - height)
        scrollTo(0, scrollY)
        updateSticky()
    }

    private fun lp(v: View) = v.layoutParams as LayoutParams

    private fun topOf(v: View) = tops[v] ?: v.top

    private fun visibleChildren() = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != View.GONE }

    /** The scrollY at which child's top meets the bottom of the sticky views above it. */
    private fun anchor(child: View): Int {
        var offset = paddingTop
        for (v in visibleChildren()) {
            if (v === child) break
            if (lp(v).isSticky) offset += v.measuredHeight
        }
        return topOf(child) - offset
    }

    /**
     * Pins the sticky views the scroll has reached, and tells the listener when that list changed:
     * at once, or after the layout pass when it changed during one (so layout requests the listener
     * makes are not lost).
     */
    private fun updateSticky() {
        val now = ArrayList<View>()
        var offset = paddingTop
        for (child in visibleChildren().filter { lp(it).isSticky }) {
            // Nothing is pinned before the layout has scrolled at all.
            val reached = scrollY > 0 && topOf(child) - offset <= scrollY
            child.translationY = if (reached) (scrollY + offset - topOf(child)).toFloat() else 0f
            if (reached) now.add(child)
            offset += child.measuredHeight
        }
        val order = (0 until childCount).filter { getChildAt(it) !in now } + now.map { indexOfChild(it) }
        drawOrder = order.toIntArray()
        if (now != pinned) {
            pinned = now
            invalidate()
            if (isInLayout) post { stickyListener?.onStickyChange(pinned.toList()) }
            else stickyListener?.onStickyChange(now.toList())
        }
    }

    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int =
        if (drawOrder.size == childCount) drawOrder[drawingPosition] else drawingPosition

    /** Scrolls the content by dy (positive = towards the end), passing it through scrollable children; returns what was used. */
    private fun scrollContent(dy: Int): Int {
        var left = dy
        while (left != 0) {
            val dir = if (left > 0) 1 else -1
            val inner = visibleChildren().firstOrNull {
                lp(it).isConsecutive && anchor(it) == scrollY && it.canScrollVertically(dir)
            }
            if (inner != null) {
                val before = inner.scrollY
                inner.scrollBy(0, left)
                val used = inner.scrollY - before
                if (used != 0) {
                    left -= used
                    continue
                }
            }
            // Move the layout itself, up to the next scrollable child that takes over.
            val anchors = visibleChildren().filter { lp(it).isConsecutive && it.canScrollVertically(dir) }.map { anchor(it) }
            val target = if (dir > 0) min(anchors.filter { it > scrollY }.minOrNull() ?: scrollRange, scrollRange)
            else max(anchors.filter { it < scrollY }.maxOrNull() ?: 0, 0)
            val step = if (dir > 0) min(left, target - scrollY) else max(left, target - scrollY)
            if (step == 0 || (step > 0) != (dir > 0)) break
            scrollTo(0, scrollY + step)
            left -= step
        }
        return dy - left
    }

    // Children (the web view) may ask not to be intercepted; vertical drags still belong to this
    // layout, so the request only goes on to the parents.
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        parent?.requestDisallowInterceptTouchEvent(disallowIntercept)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = ev.x
            downY = ev.y
            lastY = ev.y
            dragging = false
            canDrag = childUnder(ev.x, ev.y)?.let { lp(it).isConsecutive } ?: true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_MOVE) startDragIfNeeded(ev)
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                startDragIfNeeded(ev)
                val dy = (lastY - ev.y).toInt()
                if (dragging && dy != 0) {
                    scrollContent(dy)
                    lastY -= dy
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return true
    }

    private fun startDragIfNeeded(ev: MotionEvent) {
        val dy = abs(ev.y - downY)
        if (!dragging && canDrag && dy > touchSlop && dy > abs(ev.x - downX)) {
            dragging = true
            lastY = ev.y
            parent?.requestDisallowInterceptTouchEvent(true)
        }
    }

    private fun childUnder(x: Float, y: Float): View? {
        for (i in childCount - 1 downTo 0) {
            val c = getChildAt(getChildDrawingOrder(childCount, i))
            val cx = x - paddingLeft - lp(c).leftMargin
            val cy = y + scrollY - c.translationY - topOf(c)
            if (c.visibility == View.VISIBLE && cx >= 0 && cx < c.measuredWidth && cy >= 0 && cy < c.measuredHeight) return c
        }
        return null
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = LayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): LayoutParams = when (p) {
        is LayoutParams -> LayoutParams(p)
        is ViewGroup.MarginLayoutParams -> LayoutParams(p)
        else -> LayoutParams(p)
    }
}
