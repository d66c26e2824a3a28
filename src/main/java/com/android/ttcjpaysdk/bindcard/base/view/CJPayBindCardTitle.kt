/*
 * Builds a vertical title block in code, with no layout file. A larger title text sits over a
 * smaller safety text, and setTitleInfo fills both from a CJPayBindCardTitleBean.
 */
package com.android.ttcjpaysdk.bindcard.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.bindcard.base.bean.CJPayBindCardTitleBean

/** The title block of a bind-card page: the title and its safety line. */
class CJPayBindCardTitle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    /**
     * These sizes are in sp, the unit TextView's textSize setter uses.
     */
    private val titleView = TextView(context).apply { textSize = 18f }
    private val safetyView = TextView(context).apply { textSize = 12f }

    /**
     * The addView order sets the order on screen: the title above the safety line.
     */
    init {
        orientation = VERTICAL
        addView(titleView)
        addView(safetyView)
    }

    fun setTitleInfo(bean: CJPayBindCardTitleBean) {
        titleView.text = bean.singleTitle
        safetyView.text = bean.safetyText
    }
}
