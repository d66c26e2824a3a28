/*
 * Receives the outcome of a card-certificate request. Only a successful result changes state: the
 * certificate goes into the Ccm instance's certificate manager. Every other outcome (step code,
 * error, verify request, server command) is only logged as a warning. No callback retries the
 * request or passes the outcome on.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCertServerRetCmd
import com.bytedance.caijing.sdk.biz.ccm.cert.ICardCertNetworkCallback
import com.bytedance.caijing.sdk.biz.ccm.cert.StepCode
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

class PreCreateCardCertCallback(private val ccm: Ccm) : ICardCertNetworkCallback {

    override fun onSuccess(data: CardCert) {
        val cert = data
        CcmLogger.info(TAG, "预请求卡证书成功")
        // Stores the certificate exactly as received; no check is made here.
        ccm.cardCertManager.saveCert(cert)
    }

    override fun onIndicateStep(stepCode: StepCode) {
        CcmLogger.warn(TAG, "预请求卡证书失败，指引码：$stepCode")
    }

    override fun onError(error: ErrorInfo) {
        CcmLogger.warn(TAG, "预请求卡证书失败：$error")
    }

    /**
     * No password prompt is raised on this path; the verify parameters are ignored.
     */
    override fun onVerify(verifyPara: String?) {
        CcmLogger.warn(TAG, "预请求卡证书失败，需要验密")
    }

    override fun onServerRetCmd(cmd: CardCertServerRetCmd) {
        CcmLogger.warn(TAG, "预请求卡证书失败：onServerRetCmd")
    }

    companion object {
        /**
         * The tag reuses the fragment's name, so these log lines share the activation fragment's
         * tag.
         */
        private const val TAG = "CcmActivateFragment"
    }
}
