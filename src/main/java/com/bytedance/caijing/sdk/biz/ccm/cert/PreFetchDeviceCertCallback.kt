/*
 * Receives a device cert fetched ahead of time and hands it to DeviceCertManager. Every other
 * answer only logs a warning under the manager's tag, so nothing here retries or shows anything to
 * the user.
 */
package com.bytedance.caijing.sdk.biz.ccm.cert

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

/**
 * The device cert fetched ahead while the card is being opened: the manager keeps it; a failure
 * is only logged (the card cert request fetches it again).
 */
class PreFetchDeviceCertCallback(private val manager: DeviceCertManager) : ICertNetworkCallback {
    override fun onSuccess(data: Any) {
        // A cert the manager already holds wins; the prefetched one is stored only when none is
        // held yet.
        if (manager.deviceCert == null) manager.save(data as DeviceCert)
        CcmLogger.i(TAG, "device cert prefetched")
    }

    override fun onError(error: ErrorInfo) = CcmLogger.w(TAG, "device cert prefetch failed: $error")

    override fun onIndicateStep(stepCode: StepCode) = CcmLogger.w(TAG, "device cert prefetch step: $stepCode")

    override fun onVerify(verifyPara: String?) = CcmLogger.w(TAG, "device cert prefetch asks for a password check")

    companion object {
        private const val TAG = "CcmDeviceCertManager"
    }
}
