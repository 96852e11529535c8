package com.velneto.search.common.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velneto.search.R

/**
 * Title bar used by the mine screens: a back control (返回), the title from app:barTitle and an
 * optional right button from app:barRightText. The children are built in code.
 */
class TitleBarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val mLeftBackTV: TextView
    private val mTitleTV: TextView
    // Null when the layout gives no app:barRightText.
    var mRightButtonTV: TextView? = null

    init {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)
        val title = a.getString(R.styleable.TitleBarView_barTitle)
        val rightText = a.getString(R.styleable.TitleBarView_barRightText)
        a.recycle()

        val pad = dp(12f)
        mLeftBackTV = makeText("返回")
        mLeftBackTV.setPadding(pad, 0, pad, 0)
        addView(mLeftBackTV, LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT))

        mTitleTV = makeText(title ?: "")
        mTitleTV.gravity = Gravity.CENTER
        mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        mTitleTV.setSingleLine()
        addView(mTitleTV, LinearLayout.LayoutParams(0, MATCH_PARENT, 1f))

        // An empty right view of the back control's width keeps the title centred.
        val right = makeText(rightText ?: "")
        right.setPadding(pad, 0, pad, 0)
        right.minWidth = dp(56f)
        addView(right, LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT))
        mLeftBackTV.minWidth = dp(56f)
        if (!rightText.isNullOrEmpty()) {
            mRightButtonTV = right
        }
    }

    fun setLeftToBack(activity: Activity) {
        mLeftBackTV.setOnClickListener { activity.finish() }
    }

    // For screens whose title is known only in code (a web page's title, a shared layout).
    fun setTitle(title: CharSequence?) {
        mTitleTV.text = title ?: ""
    }

    private fun makeText(text: String): TextView {
        val tv = TextView(context)
        tv.text = text
        tv.gravity = Gravity.CENTER
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        tv.setTextColor(ContextCompat.getColor(context, R.color.main_gray_text_color))
        return tv
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
