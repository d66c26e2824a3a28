/*
 * Implements TFCCService with Bouncy Castle. The encryptWithSM and decryptWithSM that take an
 * instance do symmetric SM4 under a hex key, and the key-only encryptWithSM does SM2 public-key
 * encryption. Every method returns the text or null and, through ok and fail, writes a status into
 * slot 0 of the caller's errorCode array. createTFCC hands out an Instance whose SecureRandom the
 * SM4 encryption draws its IVs from.
 */
package com.android.ttcjpaysdk.base.encrypt

import android.util.Base64
import com.bytedance.caijing.sdk.infra.base.api.tfcc.TFCCService
import org.bouncycastle.asn1.gm.GMNamedCurves
import org.bouncycastle.crypto.engines.SM2Engine
import org.bouncycastle.crypto.engines.SM4Engine
import org.bouncycastle.crypto.modes.CBCBlockCipher
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECPublicKeyParameters
import org.bouncycastle.crypto.params.KeyParameter
import org.bouncycastle.crypto.params.ParametersWithIV
import org.bouncycastle.crypto.params.ParametersWithRandom
import org.bouncycastle.crypto.util.PublicKeyFactory
import java.security.SecureRandom

/**
 * The SM cipher the SDK's TFCC calls name, on Bouncy Castle. With a key of 32 hex characters
 * (128 bits, as CJPayBasicUtils.getTfccKey gives) it is SM4-CBC with PKCS#7 padding and a random IV
 * put before the cipher text; with a public key alone it is SM2 (sm2p256v1, C1C3C2). The public key
 * is the uncompressed point in hex ("04" + X + Y) or a Base64 X.509 SubjectPublicKeyInfo. Results
 * are standard Base64. Error codes (slot 0): 0 success, 1 bad key, 2 bad input, 3 cipher failure.
 */
class CJPayTFCCService : TFCCService {

    /** A cipher instance: the random source its encryptions use. */
    class Instance(val random: SecureRandom = SecureRandom())

    override fun createTFCC(): Any = Instance()

    override fun encryptWithSM(instance: Any, key: String, data: String, errorCode: IntArray): String? {
        val keyBytes = sm4Key(key) ?: return fail(errorCode, ERROR_KEY)
        /**
         * Any object other than an Instance falls back to a new SecureRandom, so encryption still
         * goes ahead.
         */
        val random = (instance as? Instance)?.random ?: SecureRandom()
        return try {
            // A fresh IV on each call means the same text under the same key encrypts differently
            // each time.
            val iv = ByteArray(BLOCK).also { random.nextBytes(it) }
            val out = sm4(true, keyBytes, iv, data.toByteArray(Charsets.UTF_8))
            // The IV goes first. "abc" pads to one 16-byte block, so 16 IV bytes plus 16 cipher
            // bytes give 32 bytes, or 44 Base64 characters.
            ok(errorCode, Base64.encodeToString(iv + out, Base64.NO_WRAP))
        } catch (e: Exception) {
            fail(errorCode, ERROR_CIPHER)
        }
    }

    override fun decryptWithSM(instance: Any?, key: String, data: String, errorCode: IntArray): String? {
        val keyBytes = sm4Key(key) ?: return fail(errorCode, ERROR_KEY)
        val bytes = try {
            // A string that is not Base64 makes decode throw IllegalArgumentException, which is
            // reported as ERROR_INPUT.
            Base64.decode(data, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return fail(errorCode, ERROR_INPUT)
        }
        // The data must hold at least one IV block and one cipher block, in whole blocks: 32 or 48
        // bytes pass, while 16 or 40 fail with ERROR_INPUT.
        if (bytes.size < 2 * BLOCK || bytes.size % BLOCK != 0) return fail(errorCode, ERROR_INPUT)
        return try {
            // The first 16 bytes are the IV and the rest the cipher text, the layout encryptWithSM
            // writes; data that fails the padding check gives ERROR_CIPHER.
            val out = sm4(false, keyBytes, bytes.copyOfRange(0, BLOCK), bytes.copyOfRange(BLOCK, bytes.size))
            ok(errorCode, String(out, Charsets.UTF_8))
        } catch (e: Exception) {
            fail(errorCode, ERROR_CIPHER)
        }
    }

    override fun encryptWithSM(key: String, data: String, errorCode: IntArray): String? {
        val publicKey = sm2PublicKey(key) ?: return fail(errorCode, ERROR_KEY)
        return try {
            val engine = SM2Engine(SM2Engine.Mode.C1C3C2)
            // This overload has no instance, so each call draws from a new SecureRandom; the
            // output is C1, then C3, then C2.
            engine.init(true, ParametersWithRandom(publicKey, SecureRandom()))
            val input = data.toByteArray(Charsets.UTF_8)
            ok(errorCode, Base64.encodeToString(engine.processBlock(input, 0, input.size), Base64.NO_WRAP))
        } catch (e: Exception) {
            fail(errorCode, ERROR_CIPHER)
        }
    }

    private fun sm4(encrypt: Boolean, key: ByteArray, iv: ByteArray, input: ByteArray): ByteArray {
        val cipher = PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(SM4Engine()))
        cipher.init(encrypt, ParametersWithIV(KeyParameter(key), iv))
        // getOutputSize is an upper bound that exceeds the result when decryption strips padding,
        // so the array is cut to the bytes that processBytes and doFinal report.
        val out = ByteArray(cipher.getOutputSize(input.size))
        val length = cipher.processBytes(input, 0, input.size, out, 0)
        return out.copyOf(length + cipher.doFinal(out, length))
    }

    /**
     * The key must be exactly 32 hex characters, in either case, giving a 16-byte SM4 key;
     * anything else is ERROR_KEY.
     */
    private fun sm4Key(key: String): ByteArray? =
        if (key.length == 2 * BLOCK && key.all { it in HEX }) hex(key) else null

    private fun sm2PublicKey(key: String): ECPublicKeyParameters? = try {
        // 130 hex characters starting with 04 are an uncompressed point: one prefix byte plus two
        // 32-byte coordinates.
        if (key.length == 130 && key.startsWith("04") && key.all { it in HEX }) {
            val curve = GMNamedCurves.getByName("sm2p256v1")
            val domain = ECDomainParameters(curve.curve, curve.g, curve.n, curve.h)
            // decodePoint throws for a point not on the curve, and the catch turns that into null
            // and ERROR_KEY.
            ECPublicKeyParameters(curve.curve.decodePoint(hex(key)), domain)
        } else {
            // Anything else is read as Base64 X.509 key data; a key that is not an EC key casts to
            // null.
            PublicKeyFactory.createKey(Base64.decode(key, Base64.DEFAULT)) as? ECPublicKeyParameters
        }
    } catch (e: Exception) {
        null
    }

    /**
     * Each pair of characters becomes one byte, "0a" giving 10; the callers have already checked
     * the length and the digits.
     */
    private fun hex(text: String) = ByteArray(text.length / 2) { text.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

    private fun ok(errorCode: IntArray, result: String): String {
        // An empty errorCode array is left alone, so a caller passing one learns only success or
        // null.
        if (errorCode.isNotEmpty()) errorCode[0] = 0
        return result
    }

    private fun fail(errorCode: IntArray, code: Int): String? {
        if (errorCode.isNotEmpty()) errorCode[0] = code
        return null
    }

    companion object {
        private const val BLOCK = 16
        private const val HEX = "0123456789abcdefABCDEF"
        const val ERROR_KEY = 1
        const val ERROR_INPUT = 2
        const val ERROR_CIPHER = 3
    }
}
