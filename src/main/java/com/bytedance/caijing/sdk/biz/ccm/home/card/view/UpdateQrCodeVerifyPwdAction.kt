/*
 * After password verification, stores the verify parameter on the view's ccm object, where a null
 * value also overwrites the old one. It then reloads the card through the card manager.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo

/**
 * 密码验证后设置验证参数并重新加载卡片
 */
class UpdateQrCodeVerifyPwdAction(
    private val view: MainCardView,
    private val verifyPara: String?,
    private val basicInfo: TrafficBasicInfo
) : () -> Unit {

    override fun invoke() {
        this.view.ccm.verifyPara = verifyPara
        this.view.cardManager.loadCard(
            "14006", "106", basicInfo, 4, true)
    }

}
