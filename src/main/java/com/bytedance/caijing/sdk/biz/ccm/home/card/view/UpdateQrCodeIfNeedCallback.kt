/*
 * Receives a cert together with its delay, card sequence and freshness flag, and decides whether
 * to regenerate the QR code. With useCardCertCache set, a cert that matches the view's current
 * cert is skipped. Otherwise a fresh CardCertInfo is built and generation starts on the view.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

private const val TAG = "CcmMainCardView"

class UpdateQrCodeIfNeedCallback(
    private val useCardCertCache: Boolean,
    private val view: MainCardView,
    private val refreshCodeReason: Int,
    private val launchInfo: LaunchParam.LaunchInfo,
    private val basicInfo: TrafficBasicInfo
) : (CardCert, Long, Int, Boolean) -> Unit {
    override fun invoke(cert: CardCert, delay: Long, cardSeq: Int, cardsFresh: Boolean) {
        // 证书与当前证书一致时跳过重新渲染
        if (useCardCertCache) {
            val currentCert = view.currentCert
            // Only id, name, type, status, scene, device id and version are compared, so a cert
            // differing in any other field still counts as matching; a null currentCert always
            // leads to regeneration.
            if (currentCert != null
                && cert.id == currentCert.id
                && cert.name == currentCert.name
                && cert.type == currentCert.type
                && cert.status == currentCert.status
                && cert.scene == currentCert.scene
                && cert.device.id == currentCert.device.id
                && cert.version == currentCert.version
            ) {
                CcmLogger.i(TAG, "卡证书一致，不重新渲染二维码")
                return
            }
        }
        CcmLogger.i(TAG, "重新渲染二维码，是否强制刷码：${!useCardCertCache}")
        // When useCardCertCache is false, every invocation regenerates.
        val newCertInfo = LaunchParam.CardCertInfo(delay, cardSeq, 0, refreshCodeReason)
        view.startGenerateCode(launchInfo, basicInfo, cert, newCertInfo)
    }
}
