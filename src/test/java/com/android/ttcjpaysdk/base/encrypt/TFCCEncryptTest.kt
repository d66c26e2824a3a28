/*
 * Robolectric tests that initialize the SDK and capture its wallet_rd_enigma_error events through
 * a CJPayCallBackCenter observer. They check a round trip with URL-safe output and no errors. They
 * also check empty results plus reported errors for bad input, or for a service that yields no
 * cipher. Finally, they check that TfccUtil's public-key output opens with BouncyCastle's SM2
 * engine under the matching private key.
 */
package com.android.ttcjpaysdk.base.encrypt

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.h5.jsb.TfccUtil
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.bytedance.caijing.sdk.infra.base.api.tfcc.TFCCService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import org.bouncycastle.asn1.gm.GMNamedCurves
import org.bouncycastle.crypto.engines.SM2Engine
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECPrivateKeyParameters
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.math.BigInteger

/** TFCC encryption through the SM cipher service the SDK init registers. */
@RunWith(RobolectricTestRunner::class)
class TFCCEncryptTest {
    /**
     * JUnit 4 builds a new instance for each test, so every test starts with an empty list.
     */
    private val errors = mutableListOf<JSONObject>()

    @Before
    fun setUp() {
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        CJPayCallBackCenter.getInstance().setObserver(object : CJPayCallBackCenter.Observer {
            override fun onEvent(event: String, params: JSONObject) { if (event == "wallet_rd_enigma_error") errors += params }
            override fun onMonitor(serviceName: String, params: JSONObject) {}
        })
    }

    @After
    fun tearDown() = CJPayCallBackCenter.getInstance().setObserver(null)

    @Test
    fun encryptsUrlSafeAndDecryptsBack() {
        val tfcc = TFCCEncrypt()
        val encrypted = tfcc.encrypt(CJEncryptScene.FKM, "code-\u4e2d-123456", null)
        // The ciphertext must be non-empty URL-safe Base64 without padding.
        assertFalse(encrypted.isEmpty() || encrypted.contains('+') || encrypted.contains('/') || encrypted.contains('='))
        // A separate instance decrypts, showing that the round trip does not depend on state kept
        // in the encrypting object.
        assertEquals("code-\u4e2d-123456", TFCCEncrypt().decrypt(CJEncryptScene.FKM, encrypted))
        assertEquals(emptyList<JSONObject>(), errors)
    }

    @Test
    fun failuresAreReportedAndGiveEmpty() {
        val tfcc = TFCCEncrypt()
        assertEquals("", tfcc.encrypt(CJEncryptScene.JSB, "data", "not a key"))
        // single() also checks that exactly one error has been reported so far in this test.
        assertEquals("1", errors.single().getString("error_code"))
        assertEquals("", tfcc.decrypt(CJEncryptScene.JSB, "AAAA"))
        assertEquals("decrypt", errors.last().getString("action"))
        assertEquals("2", errors.last().getString("error_code"))
        // a library that gives no cipher instance
        CJServiceManager.register(TFCCService::class.java, object : TFCCService by CJPayTFCCService() {
            override fun createTFCC(): Any? = null
        })
        assertEquals("", TFCCEncrypt().encrypt(CJEncryptScene.JSB, "data", null))
        assertEquals("encrypt", errors.last().getString("action"))
    }

    @Test
    fun publicKeyEncryptionOpensWithTheMatchingPrivateKey() {
        val curve = GMNamedCurves.getByName("sm2p256v1")
        val d = BigInteger("3945208F7B2144B13F36E38AC6D39F95889393692860B51A42FB81EF4DF7C5B8", 16)
        // The public key is G multiplied by d in uncompressed SEC form, 65 bytes starting with
        // 0x04, written as lowercase hex.
        val publicHex = curve.g.multiply(d).normalize().getEncoded(false).joinToString("") { "%02x".format(it) }
        val encrypted = TfccUtil.encryptWithPublicKey(publicHex, "pwd=1".toByteArray())!!
        val bytes = android.util.Base64.decode(encrypted, android.util.Base64.URL_SAFE)
        // C1C3C2 is the order of ciphertext parts that the decryption assumes.
        val engine = SM2Engine(SM2Engine.Mode.C1C3C2)
        // false selects decryption, using the private key on the same curve domain.
        engine.init(false, ECPrivateKeyParameters(d, ECDomainParameters(curve.curve, curve.g, curve.n, curve.h)))
        // TfccUtil Base64-encodes the bytes before the cipher
        val plain = String(engine.processBlock(bytes, 0, bytes.size))
        assertEquals("pwd=1", String(android.util.Base64.decode(plain, android.util.Base64.DEFAULT)))
        // A key too short to be a curve point gives null instead of throwing.
        assertNull(TfccUtil.encryptWithPublicKey("04ab", "x".toByteArray()))
    }
}
