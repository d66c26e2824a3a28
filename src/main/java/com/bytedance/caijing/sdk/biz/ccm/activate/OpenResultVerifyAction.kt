package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.activate.model.OpenNewCardResp

internal class OpenResultVerifyAction(
    private val fragment: CcmActivateFragment,
    private val trafficId: String,
    private val data: OpenNewCardResp, private val startTime: Long, private val source: String, private val posterPosition: String
) :
    () -> Unit {

    /**
     * Timing runs from startTime to when launchVerifyPwd calls back. The dialog gets "12005" plus
     * the member status from verifyInfo.
     */
    override fun invoke() {
        fragment.launchVerifyPwd(
            trafficId, data.checkType, data.verifyInfo.memberInfo
        ) {
            fragment.logCheckTimeuse(trafficId, data.checkType, startTime)
            fragment.showActivateStatusDialog(
                data.checkType,
                "12005",
                trafficId, source, posterPosition, data.verifyInfo.memberInfo.status
            )
        }
    }

}
