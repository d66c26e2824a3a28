/*
 * Turns the result of showing trip info into a refresh report on the view. Both outcomes call
 * reportQrCodeRefresh with the launch info and entry info, and only the error argument differs.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.TypedCallback
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo

/**
 * 展示出行信息时的结果回调
 */
class ShowTrafficInfoCallback(private val cardView: MainCardView,
                              private val param: LaunchParam,
                              private val info: EntryTrafficInfo)
    : TypedCallback<Long>{

    override fun onError(errorInfo: ErrorInfo) {
        cardView.reportQrCodeRefresh(param.launchInfo, info, errorInfo)
    }

    override fun onSuccess(data: Long) {
        (data as Number).toLong()
        // Passing null as the error marks this report as a success.
        cardView.reportQrCodeRefresh(param.launchInfo, info, null)
    }

}
