/*
 * Answers the disagree button of the agreement dialog by closing the dialog and recording the
 * refusal for the fragment's source and the traffic.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.activate.view.AgreementConfirmDialog
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent

/**
 * 用户拒绝协议回调。
 */
internal class AgreementRefuseListener(
        private val dialog: AgreementConfirmDialog,
        activity: CcmActivateFragment,
        private val trafficId: String
) : () -> Unit {
    /**
     * Only its source is read, when the button is tapped.
     */
    private val fragment = activity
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
