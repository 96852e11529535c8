package com.velneto.search.common.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The home page's WebView. ConsecutiveScrollerLayout moves its content through scrollBy once its
 * top reaches the top of the layout, so it needs nothing beyond a plain WebView.
 */
class NestedScrollWebView : WebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)
}
