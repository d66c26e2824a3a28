/*
 * Implements code type "1" on top of CodeBytes. Card data or a key that can't be decoded makes the
 * computation return null, which run reports as ERROR_CERT.
 */
package com.bytedance.caijing.sdk.biz.ccm.code.protocol

import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.code.GenerateCallback
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.ttcjpaysdk.code.common.util.DataConvertor
import com.bytedance.ttcjpaysdk.code.common.util.UtcTime

/**
 * Code type "1": version 0x01, the card data, the code sequence and the server time in seconds
 * (4 bytes each, big-endian), then the first 8 bytes of HMAC-SHA256 over all that with the cert's key.
 */
class CustomStandardProtocol : IGenerateProtocol {
    override fun generate(ccm: Ccm, basicInfo: TrafficBasicInfo, certInfo: LaunchParam.CardCertInfo, cert: CardCert, callback: GenerateCallback) =
        CodeBytes.run(cert, NAME, callback) {
            val data = DataConvertor.bytesFromHexString(cert.cardData) ?: return@run null
            // The body is 9 bytes plus the card data, so 16 bytes of card data give 25 bytes;
            // codeSeq keeps only its low 32 bits.
            val body = CodeBytes.concat(byteArrayOf(0x01), data, CodeBytes.int32(cert.codeSeq.toLong()), CodeBytes.int32(UtcTime.now() / 1000))
            val mac = CodeBytes.hmac(cert.secretKey, body) ?: return@run null
            // With the 8 MAC bytes added, 16 bytes of card data end as 33 bytes, which is 66 hex
            // characters.
            DataConvertor.bytesToHexString(CodeBytes.concat(body, mac.copyOf(8)))
        }

    companion object {
        const val NAME = "custom_standard"
    }
}
