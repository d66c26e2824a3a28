/*
 * Dismiss handler for the voucher panel that closes the panel and reports action "0" without
 * notifying the wrapper.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.dismissSafely

internal class VoucherPageDismissAction(
    private val panel: CJPayVoucherPanel,
    private val wrapper: CJPaySignOnlyWrapper
) : Function0<Unit> {

    override fun invoke() {
        panel.dismissSafely()
        wrapper.eventReporter.reportVoucherAction("0", null)
    }

}
