/*
 * A frame layout that inflates its own layout into itself and exposes the list container found in
 * it.
 */
package com.bytedance.ttcjpaysdk.code.fkm.opened.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout

class CodePollingMapTestView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    val pollingListLayout: LinearLayout

    /**
     * pollingListLayout is looked up only after inflation, because findViewById needs the inflated
     * children attached to this view.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.tp_cj_pay_code_polling_map_test_layout, this)
        pollingListLayout = findViewById(R.id.polling_list_layout)
    }
}
