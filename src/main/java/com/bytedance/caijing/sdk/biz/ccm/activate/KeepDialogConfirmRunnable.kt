/*
 * Handles a retention dialog confirm: for the agreement popup confirm event it ticks the agreement
 * checkbox, then starts activation tagged "RETAIN".
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.android.ttcjpaysdk.base.ui.dialog.LynxDialogEvent

internal class KeepDialogConfirmRunnable(
    private val event: LynxDialogEvent,
    private val fragment: CcmActivateFragment,
    private val trafficId: String
) : Runnable {
    override fun run() {
        // The checkbox is set before startActivateFlow is called.
        if (event == LynxDialogEvent.ON_AGREEMENT_POPUP_CONFIRM)
            fragment.agreementCheckBox.isChecked = true
        fragment.startActivateFlow(
            trafficId,
            "RETAIN"
        )
    }
}
