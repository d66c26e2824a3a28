/*
 * Common entry point for the code generators. The three implementations here all go through
 * CodeBytes.run, which checks the cert first and then delivers the result from a worker thread.
 */
package com.bytedance.caijing.sdk.biz.ccm.code.protocol

import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.code.GenerateCallback
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo

/** Computes the ride-code value from a card cert, off the main thread, and hands it to the callback. */
interface IGenerateProtocol {
    fun generate(ccm: Ccm, basicInfo: TrafficBasicInfo, certInfo: LaunchParam.CardCertInfo, cert: CardCert, callback: GenerateCallback)
}
