/*
 * Receives the card certificate fetched during a manual refresh and starts code generation on the
 * display view. It tags the certificate info with the refresh type and reason given at
 * construction.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam

/**
 * 主动刷新二维码时，获取卡证书后的回调
 */
class RefreshQrCodeCallback(
    /**
     * 刷新方式
     */
    private val refreshType: Int,
    /**
     * 刷新原因
     */
    private val refreshReason: Int,
    /**
     * 展码页View
     */
    private val view: MainCardView,
    /**
     * 启动参数
     */
    private val launchInfo: LaunchParam.LaunchInfo
) :
    (CardCert, Long, Int, Boolean) -> Unit {

    /**
     * @param certValue 证书内容
     * @param certRefreshTime 下次刷新时间
     * @param certType 证书类型
     */
    override fun invoke(
        certValue: CardCert,
        certRefreshTime: Long,
        certType: Int,
        needReflow: Boolean
    ) {
        // Refresh type and reason come from this callback's constructor and not from the
        // certificate request, so the caller decides them when it builds the callback.
        val certInfo = LaunchParam.CardCertInfo(
            certRefreshTime,
            certType,
            refreshType,
            refreshReason
        )
        // view.basicInfo is read when the callback runs, so generation uses the view's current
        // value rather than one captured at construction.
        view.startGenerateCode(
            launchInfo,
            view.basicInfo,
            certValue,
            certInfo
        )
    }
}
