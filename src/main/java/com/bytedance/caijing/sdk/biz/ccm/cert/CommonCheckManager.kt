package com.bytedance.caijing.sdk.biz.ccm.cert

import com.bytedance.caijing.sdk.biz.ccm.network.CcmNetworkManager

/**
 * Class: CommonCheckManager
 */
object CommonCheckManager {
    const val SCENE = "16001"
    const val PATH = "ccm/v1/toc/risk/CommonCheck"

    /**
     * The after-check of a shown code: the server answers the step to take ([indicateStep]), or a
     * password check with its verify data ([checkPwd]).
     */
    @JvmStatic
    fun check(
        deviceCert: DeviceCert,
        verifyPara: String?,
        trafficId: String,
        cityCode: String,
        cardCert: CardCert,
        indicateStep: (StepCode) -> Unit,
        checkPwd: (String?) -> Unit
    ) {
        val req = CommonCheckReq(deviceCert.id, verifyPara, trafficId, cityCode, cardCert.cardId, cardCert.certId)
        CcmNetworkManager.request(SCENE, PATH, req, CommonCheckResp::class.java, CommonCheckCallback(checkPwd, indicateStep))
    }
}
