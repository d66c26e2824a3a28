/*
 * Implements code type "2" on top of CodeBytes. Unlike type "1", it puts the time before the card
 * data, has no sequence number and keys the MAC with two keys.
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
 * Code type "2" (transport department layout): version 0x02, the server time in seconds, the
 * card data, then the first 4 bytes of HMAC-SHA256 over all that with the cert's key followed by
 * the device cert's key (the device signs the card's code).
 */
class TransportDepProtocol : IGenerateProtocol {
    override fun generate(ccm: Ccm, basicInfo: TrafficBasicInfo, certInfo: LaunchParam.CardCertInfo, cert: CardCert, callback: GenerateCallback) =
        CodeBytes.run(cert, NAME, callback) {
            val data = DataConvertor.bytesFromHexString(cert.cardData) ?: return@run null
            // 16 bytes of card data give a 21-byte body; the 4 MAC bytes added after it make 25
            // bytes, which is 50 hex characters.
            val body = CodeBytes.concat(byteArrayOf(0x02), CodeBytes.int32(UtcTime.now() / 1000), data)
            // The device cert the manager holds comes first; the one carried inside the card cert
            // is the fallback.
            val deviceKey = ccm.deviceCertManager.deviceCert?.secretKey ?: cert.device.secretKey
            // The keys are joined as hex strings and decoded once, so the MAC key is the card
            // key's bytes followed by the device key's bytes.
            val mac = CodeBytes.hmac(cert.secretKey + deviceKey, body) ?: return@run null
            DataConvertor.bytesToHexString(CodeBytes.concat(body, mac.copyOf(4)))
        }

    companion object {
        const val NAME = "transport_dep"
    }
}
