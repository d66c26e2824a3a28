/*
 * Receives the Lynx page's result and forwards it to the owning process's listener. The activate
 * result parsed from msg decides which listener method is called.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.dypay.process

import com.android.ttcjpaysdk.base.utils.CJPayH5LynxUtil
import com.android.ttcjpaysdk.ttcjpayapi.IGeneralPay
import com.bytedance.caijing.sdk.infra.base.log.CJPayBasicUtils

internal class LynxResultCallback(private val process: JumpLynxProcess) : IGeneralPay.IGeneralPayCallback {
    override fun onResult(code: Int, msg: String, data: String?) {
        CJPayBasicUtils.loge(
            process.TAG,
            "gotoLynxPage callback code:$code msg:$msg data:$data"
        )
        // For example, "1" gives onSuccess(0, lynx data parsed from msg), and "0" gives
        // onError(104).
        val activateResult = CJPayH5LynxUtil.getActivateResultData(msg)
        when (activateResult) {
            JumpLynxProcess.ActivateResult.SUCCESS.code -> {
                process.processListener.onSuccess(
                    0,
                    CJPayH5LynxUtil.getLynxResultData(msg)
                )
            }
            JumpLynxProcess.ActivateResult.CANCEL.code -> {
                // cancelled by the user
                process.processListener.onError(104)
            }
            else -> {
                // Any other value, including "2", gives 102.
                process.processListener.onError(102)
            }
        }
    }
}
