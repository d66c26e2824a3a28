/*
 * Reports a traffic-info update through reportQrCodeRefresh, passing the error on failure and null
 * on success; the Long result is not part of the report.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.TypedCallback
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo

class UpdateTrafficInfoCallback(
    private val mainCardView: MainCardView,
    private val launchInfo: LaunchParam.LaunchInfo,
    private val entryInfo: EntryTrafficInfo
) : TypedCallback<Long> {
    override fun onError(errorInfo: ErrorInfo) {
        mainCardView.reportQrCodeRefresh(launchInfo, entryInfo, errorInfo)
    }

    override fun onSuccess(result: Long) {
        (result as Number).toLong()
        mainCardView.reportQrCodeRefresh(launchInfo, entryInfo, null)
    }
}
