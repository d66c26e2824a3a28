/*
 * Calls the code protocols directly with a fixed cert and turns their callback into a string,
 * either the code's hex value or "error <code>". generate() blocks on a one-slot queue for up to 5
 * s, which works whether the protocol answers on the calling thread or on another one; "no answer"
 * marks a timeout.
 */
package com.bytedance.caijing.sdk.biz.ccm.code

import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.code.protocol.CustomStandardProtocol
import com.bytedance.caijing.sdk.biz.ccm.code.protocol.DynamicScriptProtocol
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CcmCodeProtocolTest {
    /**
     * With cardData "0a0b" and a script that appends "ff", the expected code is "0a0bff".
     * remainingUseCount 3 is above zero, so the base cert can make codes, and each case copies it
     * changing one field.
     */
    private val cert = CardCert(cardCertId = "t", certId = "c", cardData = "0a0b", secretKey = "00ff", remainingUseCount = 3,
        useScript = 1, script = "function generate(cert, now) { return JSON.parse(cert).CardData + 'ff'; }")

    /** What the protocol gave: the code value, or "error <code>". */
    private fun generate(protocol: com.bytedance.caijing.sdk.biz.ccm.code.protocol.IGenerateProtocol, cert: CardCert): String {
        CJEnv.init(RuntimeEnvironment.getApplication())
        // Capacity one, and offer drops anything further, so only the first callback counts.
        val result = ArrayBlockingQueue<String>(1)
        protocol.generate(Ccm(RuntimeEnvironment.getApplication()), TrafficBasicInfo("t"), LaunchParam.CardCertInfo(0, 0, 0, 0), cert,
            object : GenerateCallback() {
                override fun onSuccess(result0: Any) { result.offer((result0 as CcmCode).value) }
                override fun onError(errorInfo: ErrorInfo) { result.offer("error ${errorInfo.code}") }
            })
        return result.poll(5, TimeUnit.SECONDS) ?: "no answer"
    }

    @Test
    fun scriptAndCertRulesDecideTheCode() {
        assertEquals("0a0bff", generate(DynamicScriptProtocol(), cert))
        // The script must give hex.
        assertEquals("error 130001", generate(DynamicScriptProtocol(), cert.copy(script = "function generate() { return 'xyz'; }")))
        // A script that does not parse gives 130002, while one that runs but returns non-hex gives
        // 130001.
        assertEquals("error 130002", generate(DynamicScriptProtocol(), cert.copy(script = "function generate( {")))
        // A cert with no use left or bad card data makes no code.
        assertEquals("error 130001", generate(CustomStandardProtocol(), cert.copy(remainingUseCount = 0)))
        assertEquals("error 130001", generate(CustomStandardProtocol(), cert.copy(cardData = "0g")))
    }
}
