/*
 * Retain-panel exit handler that dismisses the panel, sets result code 104, ends signing, and
 * reports action "2".
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.ktextension.dismissSafely

internal class VoucherRetainThirdAction(
    private val panel: CJPayVoucherRetainPanel,
    private val wrapper: CJPaySignOnlyWrapper
) : Function0<Unit> {

    override fun invoke() {
        panel.dismissSafely()
        CJPayCallBackCenter.getInstance().setResultCode(104)
        wrapper.finishSign()
        // This report runs after finishSign, unlike VoucherRetainCloseAction, which reports before
        // finishing.
        wrapper.eventReporter.reportVoucherRetainAction(
            "2", wrapper.voucherRetained
        )
    }

}
