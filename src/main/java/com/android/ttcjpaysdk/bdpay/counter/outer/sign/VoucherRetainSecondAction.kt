/*
 * Retain-panel handler that notifies the wrapper the voucher is closed and reports action "1" with
 * the retained flag.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

internal class VoucherRetainSecondAction(
    private val wrapper: CJPaySignOnlyWrapper
) : Function0<Unit> {

    override fun invoke() {
        wrapper.onVoucherClosed()
        wrapper.eventReporter.reportVoucherRetainAction(
            "1", wrapper.voucherRetained
        )
    }

}
