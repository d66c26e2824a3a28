/*
 * Confirm handler for the voucher panel; it closes the panel, tells the wrapper the voucher is
 * closed, and reports action "1".
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.dismissSafely

internal class VoucherPageConfirmAction(
    private val panel: CJPayVoucherPanel,
    private val wrapper: CJPaySignOnlyWrapper
) : Function0<Unit> {

    override fun invoke() {
        // The panel is dismissed before the wrapper is notified and the event is reported.
        panel.dismissSafely()
        wrapper.onVoucherClosed()
        wrapper.eventReporter.reportVoucherAction("1", null)
    }

}
