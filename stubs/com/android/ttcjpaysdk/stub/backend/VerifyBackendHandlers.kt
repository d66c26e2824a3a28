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
