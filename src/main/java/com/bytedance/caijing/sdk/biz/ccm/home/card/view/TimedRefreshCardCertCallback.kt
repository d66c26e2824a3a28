/*
 * Handles the certificate fetched by a timed refresh and starts code generation on the view. It
 * uses the launch info and basic info captured at construction.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo

/**
 * 定时刷新二维码时，获取卡证书后的回调
 */
class TimedRefreshCardCertCallback(
    /**
     * 展码页View
     */
    private val view: MainCardView,
    /**
     * 启动参数
     */
    private val launchInfo: LaunchParam.LaunchInfo,
    /**
     * 业务基本信息
     */
    private val basicInfo: TrafficBasicInfo
) : (CardCert, Long, Int, Boolean) -> Unit {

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
        // Unlike the manual-refresh callback, the refresh type and reason slots are fixed at 0 and
        // 1. These are the same values that TimedRefreshCodeTask passes to requestCardCert.
        val certInfo =
            LaunchParam.CardCertInfo(certRefreshTime, certType, 0, 1)
        this.view.startGenerateCode(
            this.launchInfo, this.basicInfo, certValue, certInfo)
    }

}
