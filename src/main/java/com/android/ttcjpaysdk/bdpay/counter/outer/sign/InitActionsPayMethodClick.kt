/*
 * Pay method row handler: opens the pay method list and logs the choose_method click with the same
 * tracking id as the detail link.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.view.View

internal class InitActionsPayMethodClick(
    private val wrapper: CJPaySignOnlyWrapper
) : (View) -> Unit {

    override fun invoke(view: View) {
        wrapper.openPayMethodList()
        wrapper.logger.uploadWithholdOpenPageClick(
            "选择支付方式",
            "choose_method",
            "a24331.b353402.c77943.d847750",
            true
        )
    }
}
