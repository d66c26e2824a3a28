/*
 * Text-click handler on the retain panel that reports action "5" with the wrapper's retained flag.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

internal class VoucherRetainTextAction(
    private val wrapper: CJPaySignOnlyWrapper
) : Function1<String, Unit> {

    override fun invoke(text: String) {
        wrapper.eventReporter.reportVoucherRetainAction(
            "5", wrapper.voucherRetained
        )
    }

}
