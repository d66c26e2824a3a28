/*
 * A Runnable that requests a new card certificate through the view's presenter each time it runs.
 * It hands the result to a new TimedRefreshCardCertCallback built from the same view, launch info
 * and basic info, and that callback then generates the code.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

/**
 * 二维码定时刷新任务
 */
class TimedRefreshCodeTask(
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
) : Runnable {

    override fun run() {
        CcmLogger.i("CcmMainCardView", "获取卡证书（定时刷新二维码）")
        // 调用接口，获取卡证书
        this.view.cardCertPresenter.requestCardCert(
            "14003",
            launchInfo,
            true,
            0,
            1,
            TimedRefreshCardCertCallback(view, launchInfo, basicInfo)
        )
    }

}
