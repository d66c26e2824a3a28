package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.activate.view.AgreementConfirmDialog
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent

/**
 * 用户同意协议回调。
 */
internal class AgreementAgreeAction(
        private val dialog: AgreementConfirmDialog,
        private val fragment: CcmActivateFragment,
        private val trafficId: String,
        private val confirm: () -> Unit
) : () -> Unit {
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
