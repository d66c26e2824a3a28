/*
 * When the host's update dialog is dismissed, sets result code 102 on the shared callback center,
 * passes an error result to the processor's counter callback and reports a click event. When asked
 * whether a dialog can open, it shows the processor's own error dialog only if isTip is false, and
 * reports a show event in both cases.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.base

import com.android.ttcjpaysdk.base.CJOuterHostInfo
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJDyPayResult
import com.bytedance.caijing.sdk.infra.base.api.env.IHostUpdateDialogCallback
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import java.util.HashMap

class AppUpgradeDialogCallback(
    val processor: CJOuterBaseProcessor,
    val errorText: String
) :
    IHostUpdateDialogCallback {

    override fun onDialogDismiss() {
        CJPayCallBackCenter.getInstance().resultCode = 102
        processor.counterCallback.callback(CJDyPayResult.error(104), 4)
        CJReporter.reportBizEvent(CJOuterHostInfo.getCJContext(), "wallet_cashier_upgrade_dialog_click", HashMap())
    }

    override fun canOpenDialog(isTip: Boolean, errMsg: String) {
        // If isTip is false, the processor shows errorText in its own single-button dialog; a null
        // payBean falls back to callback id 0.
        if (!isTip) {
            processor.payService?.showSingleBtnErrorDialog(
                processor.attachedActivity,
                processor.payBean?.callbackId ?: 0,
                errorText,
                null,
                true
            )
        }
        CJReporter.reportBizEvent(
            CJOuterHostInfo.getCJContext(), "wallet_cashier_upgrade_dialog_show",
            hashMapOf("error_msg" to errMsg, "is_dialog_show" to if (isTip) "1" else "0")
        )
    }
}
