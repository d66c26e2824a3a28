/*
 * A runnable that dismisses the status dialog and then shows the open-success state from the
 * response it captured.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.activate.model.OpenNewCardResp

/**
 * Wraps the open-success UI update so it can run later with the captured response.
 */
class OpenSuccessResultRunnable(
    activity: CcmActivateFragment,
    private val resp: OpenNewCardResp
) : Runnable {
    private val fragment = activity
    override fun run() {
        // 通知开卡成功关闭 loading，并且渲染加载成功态结果
        fragment.dismissStatusDialog()
        // Both cardInfo and successPageInfo must be non-null here, or the !! throws.
        fragment.notifyOpenSuccess(resp.cardInfo!!, resp.successPageInfo!!)
    }
}
