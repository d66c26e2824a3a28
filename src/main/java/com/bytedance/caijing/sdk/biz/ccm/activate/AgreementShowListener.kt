/*
 * Logs each display of the agreement dialog and sends its impression event with the fragment's
 * source and the traffic id.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import android.content.DialogInterface
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

internal class AgreementShowListener(
        private val fragment: CcmActivateFragment,
        private val trafficId: String
) : DialogInterface.OnShowListener {
    /**
     * Runs each time the dialog is shown, so the impression event is sent once per display, not
     * once per dialog instance.
     */
    override fun onShow(dialog: DialogInterface?) {
        CcmLogger.i("CcmActivateFragment", "协议确认弹窗展示")
        // source is read from the fragment at show time, so each display reports the current
        // value.
        CcmEvent.onEvent("C_ridecode_open_page_agreement_pop_imp", hashMapOf<String, Any>(
            "source" to fragment.source,
            "traffic_id" to trafficId
        ))
    }
}
