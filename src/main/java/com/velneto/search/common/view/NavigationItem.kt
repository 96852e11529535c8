/*
 * Builds a navigation item from an icon and a title. The values come from the navIcon and navTitle
 * XML attributes. The primary constructor reads those attributes, inflates the item layout into
 * this LinearLayout and applies the values. setIcon and setTitle change the shown views
 * afterwards.
 */
package com.velneto.search.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velneto.search.R
import com.velneto.search.common.utils.loge

class NavigationItem(context: Context, var attrs: AttributeSet?, var defStyleAttr: Int, var defStyleRes: Int) :
    LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    var item_icon: Int = 0
    var item_title: String?= null
    var view: View? = null
    var ivIcon: ImageView?= null
    var tvTitle: TextView?= null
    init {
        // Reads the styled attributes with the given default style attribute and resource. A
        // missing icon gives 0 and a missing title gives null. The TypedArray is recycled right
        // after reading.
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.NavigationItem, defStyleAttr, defStyleRes)
        item_icon = obtainStyledAttributes.getResourceId(R.styleable.NavigationItem_navIcon,0)
        item_title = obtainStyledAttributes.getString(R.styleable.NavigationItem_navTitle)
        loge("${item_title}")
        obtainStyledAttributes.recycle()
        // This must run after the attributes are read, because it applies item_icon and item_title
        // to the inflated views.
        init()
    }

    constructor(context: Context) : this(context, null, 0, 0)

    constructor(context:Context,attrs: AttributeSet):this(context, attrs, 0, 0)

    constructor(context:Context,attrs: AttributeSet,defStyleAttr: Int):this(context, attrs, defStyleAttr, 0)

    fun init(){
        // Passing this as the root attaches the layout to this item, and the returned view is this
        // item itself.
        view = inflate(context,R.layout.view_navigation_item_layout,this)

        ivIcon = view?.findViewById(R.id.v_IvItemIcon)
        tvTitle = view?.findViewById(R.id.v_TVItemTitle)
        ivIcon?.setImageResource(item_icon)
        tvTitle?.setText(item_title)

    }

    /**
     * Does nothing if the icon view was not found in the layout.
     */
    fun setIcon(iconId:Int){
        ivIcon?.setImageResource(iconId)
    }

    fun setTitle(title:String){
        tvTitle?.setText(title)
    }
}
