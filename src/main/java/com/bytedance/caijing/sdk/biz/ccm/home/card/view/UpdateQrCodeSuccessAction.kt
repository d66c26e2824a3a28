/*
 * Runs once the code image has rendered. It stamps the render-end time on the certificate info,
 * then reports the successful generation to the view with the values captured at construction,
 * including the generated code result.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.code.CcmCode
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo

/**
 * 二维码图片渲染完成后的回调
 */
class UpdateQrCodeSuccessAction(
    /**
     * 证书信息
     */
    private val certInfo: LaunchParam.CardCertInfo,
    /**
     * 展码页View
     */
    private val view: MainCardView,
    /**
     * 启动参数
     */
    private val launchInfo: LaunchParam.LaunchInfo,
    /**
     * 二维码参数需要的业务基本信息
     */
    private val basicInfo: TrafficBasicInfo,
    /**
     * 卡证书
     */
    private val cardCert: CardCert,
    private val result: CcmCode
) : () -> Unit {

    override fun invoke() {
        // The mark is taken first so that the same certInfo object already holds it when it is
        // passed to reportGenerateSuccess.
        this.certInfo.markTime("key_qr_code_img_render_end")
        this.view.reportGenerateSuccess(
            this.launchInfo,
            this.basicInfo,
            this.cardCert,
            certInfo,
            this.result
        )
    }
}
