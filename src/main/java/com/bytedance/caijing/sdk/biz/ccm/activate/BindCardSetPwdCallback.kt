/*
 * Runs after bind card and set password finish. It records the time used since startTime under
 * resp.checkType, then opens the activation status dialog with code "12003" and the trafficId,
 * source and posterPosition it was built with.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.activate.model.OpenNewCardResp

internal class BindCardSetPwdCallback(
    activity: CcmActivateFragment,
    private val trafficId: String,
    resp: OpenNewCardResp,
    private val startTime: Long, private val source: String, private val posterPosition: String?
) :
    () -> Unit {
    private val fragment = activity
    private val data = resp

    /**
     * Records the time elapsed since startTime, then shows the status dialog with the fixed code
     * "12003" for this path.
     */
    override fun invoke() {
        fragment.logCheckTimeuse(trafficId, data.checkType, startTime)
        fragment.showActivateStatusDialog(
            data.checkType,
            "12003",
            trafficId, source, posterPosition
        )
    }

}
