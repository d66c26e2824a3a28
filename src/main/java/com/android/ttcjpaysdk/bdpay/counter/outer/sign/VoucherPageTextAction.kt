/*
 * Text-click handler on the voucher panel that only reports action "2"; it ignores the text.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

internal class VoucherPageTextAction(
    private val wrapper: CJPaySignOnlyWrapper
) : Function1<String, Unit> {

    override fun invoke(text: String) {
        wrapper.eventReporter.reportVoucherAction("2", null)
    }

}
