/*
 * Continues setup once device data collection reports back, ignoring the result string. It acts
 * only while the owner's authOrderNo still matches this setup's order, so results for a replaced
 * order are dropped.
 */
package com.android.ttcjpaysdk.thirdparty.verify.vm

import com.android.ttcjpaysdk.base.service.ICJPayCybsService

class SetUpDdcCallback(val parent: SetUpCallback): ICJPayCybsService.DDCResultCallback {
    override fun resultCallback(result: String?) {
        if (parent.owner.authOrderNo != null && parent.owner.authOrderNo == parent.orderNo) {
            parent.owner.isAuthPending = true
            if (parent.shouldConfirm) {
                // Mode "2" is passed to the confirm call.
                parent.owner.doTradeConfirmWithPwd(parent.pwd, "2")
            }
        }
    }
}
