/*
 * Close handler for the voucher retain panel: it dismisses the panel, sets callback result code
 * 104, reports action "0" with the retained flag, then ends signing.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.ktextension.dismissSafely

internal class VoucherRetainCloseAction(
    private val panel: CJPayVoucherRetainPanel,
    private val wrapper: CJPaySignOnlyWrapper
) : Function0<Unit> {

    override fun invoke() {
        panel.dismissSafely()
        // The result code is set before finishSign runs.
        CJPayCallBackCenter.getInstance().setResultCode(104)
        wrapper.eventReporter.reportVoucherRetainAction(
            "0", wrapper.voucherRetained
        )
        wrapper.finishSign()
    }

}
