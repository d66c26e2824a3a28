package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.activate.view.AgreementConfirmDialog
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent

/**
 * 用户拒绝协议回调。
 */
internal class AgreementDisagreeAction(
        private val dialog: AgreementConfirmDialog,
        private val fragment: CcmActivateFragment,
        private val trafficId: String
) : () -> Unit {
    /**
     * Only dismisses and records the refusal; no follow-up callback runs, so the flow stops here.
     */
    override fun invoke() {
        dialog.dismiss()
        CcmEvent.agreementPopClick(
            source = fragment.source,
            trafficId = trafficId,
            behavior = "不同意"
        )
    }
}
