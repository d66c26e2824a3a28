/*
 * Detail link handler: opens the pay method list and logs the same choose_method event and
 * tracking id as the pay method row.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.widget.TextView

internal class InitActionsDetailClick(
    private val wrapper: CJPaySignOnlyWrapper
) : (TextView) -> Unit {

    override fun invoke(view: TextView) {
        wrapper.openPayMethodList()
        wrapper.logger.uploadWithholdOpenPageClick(
            "详情",
            "choose_method",
            "a24331.b353402.c77943.d847750",
            true
        )
    }
}
