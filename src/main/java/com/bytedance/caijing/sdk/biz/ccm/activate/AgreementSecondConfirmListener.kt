/*
 * Answers the agree button of the agreement dialog. It closes the dialog and records the agreement
 * for the fragment's source and the traffic, then runs the continuation it was built with.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.activate.view.AgreementConfirmDialog
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent

/**
 * 用户同意协议回调。
 */
internal class AgreementSecondConfirmListener(
        private val dialog: AgreementConfirmDialog,
        activity: CcmActivateFragment,
        private val trafficId: String,
        doneFunc: () -> Unit
) : () -> Unit {
    private val fragment = activity
    /**
     * The work to run after the user agrees, called once per tap.
     */
    private val confirm = doneFunc
    override fun invoke() {
        dialog.dismiss()
        CcmEvent.agreementPopClick(
            source = fragment.source,
            trafficId = trafficId,
            behavior = "同意协议并继续"
        )
        // confirm runs only after the dialog is dismissed and the agree click is recorded, so the
        // event is sent even if confirm throws.
        confirm.invoke()
    }
}
