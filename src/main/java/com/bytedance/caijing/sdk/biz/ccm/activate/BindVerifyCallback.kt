/*
 * Runs the password check for the verify-guided flow. Once launchVerifyPwd calls back, it logs the
 * time used and opens the status dialog with code "12005" and the verify token.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.activate.model.OpenNewCardResp

internal class BindVerifyCallback(
    activity: CcmActivateFragment,
    private val trafficId: String,
    resp: OpenNewCardResp, private val startTime: Long, private val source: String, private val posterPosition: String?
) :
    () -> Unit {
    private val fragment = activity
    private val data = resp

    /**
     * Timing runs from startTime to when launchVerifyPwd calls back. The dialog gets "12005" plus
     * the verify token from verifyInfo.
     */
    override fun invoke() {
        // memberGuideInfo and its verifyInfo must be non-null when invoke runs, or the !! throws
        // NullPointerException before the check starts.
        fragment.launchVerifyPwd(
            trafficId, data.checkType, data.memberGuideInfo!!.verifyInfo!!
        ) {
            fragment.logCheckTimeuse(trafficId, data.checkType, startTime)
            fragment.showActivateStatusDialog(
                data.checkType,
                "12005",
                trafficId, source, posterPosition, data.memberGuideInfo!!.verifyInfo!!.verifyToken
            )
        }
    }

}
