/*
 * Stands in for the risk-verify backend (verify info of a verify id, password and SMS-code checks)
 * inside CJPayBackendStub. The verify methods of a verify id are the list kept in VerifyBackendState
 * for it, else the one its prefix names ("face_1" -> face; no known prefix -> password).
 */
package com.android.ttcjpaysdk.stub.backend

import com.android.ttcjpaysdk.base.encrypt.CJEncryptScene
import com.android.ttcjpaysdk.base.encrypt.CJPayEncryptHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** What the verify backend knows: the user's password and SMS code, lists per verify id, tries left. */
object VerifyBackendState {
    var password = "135790"
    var smsCode = "246810"
    const val APP_ID = "NA0000000001"
    const val MERCHANT_ID = "1200000001"
    const val TRIES = 3

    /** verify_id -> its verify_list. */
    val verifyLists = ConcurrentHashMap<String, JSONArray>()

    /** verify_id -> wrong inputs so far. */
    val wrongInputs = ConcurrentHashMap<String, Int>()

    /** The one method the prefix of [verifyId] names, with the fields that make it valid. */
    fun defaultMethod(verifyId: String): JSONObject {
        val type = verifyId.substringBefore('_').takeIf { it in setOf("sms", "face", "popup", "fingerprint", "cert", "3ds") } ?: "password"
        val method = JSONObject().put("type", type).put("member_biz_order_no", "order_$verifyId")
            .put("app_id", APP_ID).put("merchant_id", MERCHANT_ID).put("verify_trace_id", "trace_$verifyId")
        when (type) {
            "sms" -> method.put("mobile_mask", "138****0000")
            "face" -> method.put(
                "verify_url_params", JSONObject().put("member_biz_order_no", "order_$verifyId").put("live_route", "AILABFIA")
                    .put("is_signed", "1").put("source", "dy_verify").put("configuration_params", "{}")
            )
            "popup" -> method.put("title", "risk notice").put("content", "continue the verify?")
                .put("button_forward", JSONObject().put("value", "agree").put("label", "continue"))
                .put("button_backward", JSONObject().put("value", "cancel").put("label", "cancel"))
            "fingerprint" -> method.put("verify_type", "FINGER").put("uid", "uid_$verifyId").put("did", "did_1")
            "3ds" -> method.put("access_token", "at_$verifyId").put("action_url", "https://bank.example/3ds")
        }
        return method
    }
}

internal fun registerVerifyHandlers(stub: CJPayBackendStub) {
    fun answer(code: String, msg: String) = JSONObject().put("code", code).put("msg", msg)

    stub.register("bytepay.risk.query_verify_info") { request ->
        val verifyId = request.bizContent.optString("verify_id")
        when {
            verifyId.isEmpty() -> answer("MP010001", "verify_id is empty")
            request.bizContent.optString("verify_token").isEmpty() -> answer("MP010002", "verify token is invalid")
            else -> answer("MP000000", "success").put(
                "verify_list", VerifyBackendState.verifyLists[verifyId] ?: JSONArray().put(VerifyBackendState.defaultMethod(verifyId))
            )
        }
    }

    // A wrong input leaves TRIES - wrong tries (MP020403); none left locks the check (MP020405).
    fun checkInput(request: CJPayBackendStub.Request, field: String, expected: String): JSONObject {
        val biz = request.bizContent
        // The SDK encrypts the password with the key it shares with the server; a field that does
        // not decrypt is compared as sent.
        val sent = biz.optString(field)
        val input = runCatching { CJPayEncryptHelper.decrypt(CJEncryptScene.TRADE_VERIFY, sent, null, field) }.getOrNull()
            ?.takeIf { it.isNotEmpty() } ?: sent
        val key = biz.optString("verify_id")
        val wrong = VerifyBackendState.wrongInputs[key] ?: 0
        if (wrong >= VerifyBackendState.TRIES) return answer("MP020405", "too many wrong inputs, try later")
        if (input == expected) {
            VerifyBackendState.wrongInputs.remove(key)
            return answer("MP000000", "success")
        }
        VerifyBackendState.wrongInputs[key] = wrong + 1
        val left = VerifyBackendState.TRIES - wrong - 1
        return if (left > 0) answer("MP020403", "wrong input").put("remain_retry_count", left)
        else answer("MP020405", "too many wrong inputs, try later")
    }

    stub.register("bytepay.risk.verify_password") { request -> checkInput(request, "pwd", VerifyBackendState.password) }
    stub.register("bytepay.risk.verify_sms") { request -> checkInput(request, "sms_code", VerifyBackendState.smsCode) }
}

/**
 * The unified cashier's pre-verify checks inside its trade confirm (req_type "6": the password,
 * "7": the fingerprint one-time password), per user (the order's uid). The password is
 * VerifyBackendState.password; TRIES wrong ones lock it. A fingerprint's serial number is known when
 * enabling fingerprint pay registered it in [fingerprints] with its TOTP secret (hex) and step.
 */
object PreVerifyBackendState {
    class Fingerprint(val secretHex: String, val periodSeconds: Int)

    /** serial number -> the secret its device holds. */
    val fingerprints = ConcurrentHashMap<String, Fingerprint>()

    /** uid -> wrong passwords in a row. */
    val wrongPasswords = ConcurrentHashMap<String, Int>()

    /** The RFC 6238 code (6 digits, HMAC-SHA1) of [secretHex] at time step [step]. */
    fun totp(secretHex: String, step: Long): String {
        val key = ByteArray(secretHex.length / 2) { secretHex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        val mac = javax.crypto.Mac.getInstance("HmacSHA1").apply { init(javax.crypto.spec.SecretKeySpec(key, "HmacSHA1")) }
        val hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array())
        val o = hash.last().toInt() and 0x0f
        val bin = java.nio.ByteBuffer.wrap(hash, o, 4).int and 0x7fffffff
        return (bin % 1_000_000).toString().padStart(6, '0')
    }
}

/**
 * The answer of a trade confirm whose pre-verify fields fail (null: they pass, or there are none):
 * CD006012 no password came, CD006003 wrong password (tries left in button_info, type "4"), CD006017
 * the same with the server's own dialog (the order's ext pwd_error_pop), CD006004 the last try failed
 * and the password locks, CD006007 it is locked; CD002012 no one-time password came, CD006018 the
 * fingerprint's serial number is unknown (fingerprint pay closed), CD006008 its one-time password is wrong.
 */
internal fun unifyPreVerifyAnswer(order: UnifyPayBackendState.Order, confirm: JSONObject): JSONObject? {
    fun plain(field: String, sent: String) = runCatching { CJPayEncryptHelper.decrypt(CJEncryptScene.UNKNOWN, sent, null, field) }
        .getOrNull()?.takeIf { it.isNotEmpty() } ?: sent
    fun result(code: String, msg: String) = JSONObject().put("code", code).put("msg", msg)
    val uid = order.ext.optString("uid", "u1")
    fun locked() = JSONObject().put("button_type", "3").put("page_desc", "Password locked after too many wrong tries")
        .put("right_button_desc", "Retrieve password").put("right_button_action", 6)
        .put("left_button_desc", "Customer service").put("left_button_action", 13)
    when (confirm.optString("req_type")) {
        "6" -> {
            val wrong = PreVerifyBackendState.wrongPasswords[uid] ?: 0
            if (wrong >= VerifyBackendState.TRIES) return result("CD006007", "password locked").put("button_info", locked())
            if (confirm.optString("pwd").isEmpty()) return result("CD006012", "password could not be checked")
            if (plain("pwd", confirm.optString("pwd")) == VerifyBackendState.password) {
                PreVerifyBackendState.wrongPasswords.remove(uid)
                return null
            }
            PreVerifyBackendState.wrongPasswords[uid] = wrong + 1
            val left = VerifyBackendState.TRIES - wrong - 1
            if (left == 0) return result("CD006004", "password locked").put("button_info", locked())
            val answer = result(if (order.ext.optBoolean("pwd_error_pop")) "CD006017" else "CD006003", "wrong password")
                .put("button_info", JSONObject().put("button_type", "4").put("page_desc", "Wrong password, $left tries left"))
                .put("forget_pwd_info", JSONObject().put("desc", "Forgot password?").put("action", ""))
            if (order.ext.optBoolean("pwd_error_pop")) {
                answer.put("pwd_error_pop", JSONObject().put("title", "Wrong password").put("content", "$left tries left")
                    .put("buttons", JSONArray().put(JSONObject().put("desc", "Retry").put("action", "retry"))
                        .put(JSONObject().put("desc", "Verify by face").put("action", "face"))))
            }
            return answer
        }
        "7" -> {
            val otp = confirm.optJSONObject("one_time_pwd")?.takeIf { it.optString("token_code").isNotEmpty() }
                ?: return result("CD002012", "fingerprint one-time password missing")
            val fingerprint = PreVerifyBackendState.fingerprints[plain("serial_num", otp.optString("serial_num"))]
                ?: return result("CD006018", "fingerprint pay closed")
            val code = plain("token_code", otp.optString("token_code"))
            val step = System.currentTimeMillis() / 1000 / fingerprint.periodSeconds
            val match = (-1L..1L).any { PreVerifyBackendState.totp(fingerprint.secretHex, step + it) == code }
            return if (match) null else result("CD006008", "fingerprint verify failed")
        }
    }
    return null
}

/** The gateway's clock, for the fingerprint TOTP proofread. */
internal fun registerPreVerifyHandlers(stub: CJPayBackendStub) {
    stub.register("tp.cashier.get_server_time") { _ ->
        JSONObject().put("code", "CA0000").put("data", JSONObject().put("server_time", System.currentTimeMillis()))
    }
}
