/*
 * Records a cancel of the agreement dialog as an event for the fragment's source and the traffic.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import android.content.DialogInterface
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent

/**
 * Registered as the dialog's cancel listener; it only records, because a cancel already dismisses
 * the dialog.
 */
internal class AgreementCancelListener(
        private val fragment: CcmActivateFragment,
        private val trafficId: String
) : DialogInterface.OnCancelListener {
    /**
     * A cancel, such as the back key or an outside touch, is recorded as 关闭, separate from the
     * disagree button.
     */
    override fun onCancel(dialog: DialogInterface?) {
        CcmEvent.agreementPopClick(
            source = fragment.source,
            trafficId = trafficId,
            behavior = "关闭"
        )
    }
}
