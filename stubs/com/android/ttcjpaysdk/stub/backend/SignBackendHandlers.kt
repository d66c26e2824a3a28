/*
 * Stands in for the bdpay withhold-sign backend (sign-info query, the credit page query, sign confirm
 * and the sign-result query) inside CJPayBackendStub. Answers are computed from the request and from
 * SignBackendState: which uids have a bound card and a password, the merchants' voucher cards, and
 * which sign tokens are signed.
 */
package com.android.ttcjpaysdk.stub.backend

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** What the sign backend knows. */
object SignBackendState {
    /** Uids without a bound card (their sign page asks to bind one first). */
    val uidsWithoutCard: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Uids without a payment password. */
    val uidsWithoutPwd: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Tokens whose confirm answers PROCESSING; the result query answers SUCCESS from the given poll on. */
    val processingTokens = ConcurrentHashMap<String, Int>()

    /**
     * A token naming "proc<N>-success" or "proc<N>-fail" (e.g. "ap-proc2-fail") confirms as PROCESSING;
     * its result query answers PROCESSING for the first N polls, then SUCCESS or FAIL.
     */
    fun processingOf(token: String): Pair<Int, String>? {
        processingTokens[token]?.let { return it - 1 to "SUCCESS" }
        val match = Regex("proc(\\d+)-(success|fail)").find(token) ?: return null
        return match.groupValues[1].toInt() to match.groupValues[2].uppercase()
    }

    /** The page template the sign info names, by the token's prefix: ap-, std-, credit-; none otherwise. */
    fun templateOf(token: String): String = when {
        token.startsWith("ap-") -> "ap_std"
        token.startsWith("std-") -> "sign_only_std"
        token.startsWith("credit-") -> "credit_std"
        else -> ""
    }

    /** merchant_id -> the voucher card (VoucherInfo fields, and "lynx_schema" for a Lynx card) its sign page shows. */
    val merchantVouchers = ConcurrentHashMap<String, JSONObject>()

    /** Tokens signed, with the polls of the result query so far. */
    val signed = ConcurrentHashMap<String, Int>()
}

internal fun registerSignHandlers(stub: CJPayBackendStub) {
    fun answer(code: String, msg: String) = JSONObject().put("response", JSONObject().put("code", code).put("msg", msg))
    fun ok(body: JSONObject): JSONObject = JSONObject().put("response", body.put("code", "CD000000").put("msg", "success"))

    /** The sign token of the request: in biz_content.params (query) or biz_content (confirm, poll). */
    fun signToken(biz: JSONObject): Pair<String, String>? {
        val params = runCatching { JSONObject(biz.optString("params")) }.getOrNull() ?: biz
        for (key in listOf("payscore_apply_token", "pre_entrustweb_id")) {
            val value = params.optString(key)
            if (value.isNotEmpty()) return key to value
        }
        return null
    }

    val signInfoQuery = CJPayBackendStub.Handler { request ->
        val biz = request.bizContent
        val (key, token) = signToken(biz) ?: return@Handler answer("CD002001", "sign token missing")
        val params = runCatching { JSONObject(biz.optString("params")) }.getOrDefault(JSONObject())
        val uid = biz.optJSONArray("switchable_uid_list")?.optString(0).orEmpty()
        // A bind-card or password token in the params means that step was just finished.
        if (params.optString("token").isNotEmpty()) {
            SignBackendState.uidsWithoutCard.remove(uid)
            SignBackendState.uidsWithoutPwd.remove(uid)
        }
        if (SignBackendState.signed.containsKey(token)) return@Handler answer("CD002002", "agreement already signed")
        val buttonAction = when {
            uid in SignBackendState.uidsWithoutCard -> "bind_card"
            uid in SignBackendState.uidsWithoutPwd -> "set_pwd"
            else -> "sign"
        }
        val merchantId = request.param("merchant_id").orEmpty()
        val card = JSONObject().put("asset_meta_info", JSONObject().put("asset_id", "card_$uid").put("asset_type", "bank_card"))
            .put("asset_show_info", JSONObject().put("title", "Bank card").put("chosen", true))
        ok(JSONObject()
            .put(key, token)
            .put("merchant_info", JSONObject().put("app_id", request.param("app_id").orEmpty()).put("merchant_id", merchantId))
            .put("sign_information", JSONObject()
                .put("merchant_name", "Merchant $merchantId")
                .put("template_id", SignBackendState.templateOf(token))
                .put("service_name", if (key == "payscore_apply_token") "Pay later" else "Auto deduct")
                .put("button_action", buttonAction)
                .put("pay_type_list", JSONArray().put(JSONObject().put("pay_type", "bank_card").put("title", "Bank card")))
                .put("specified_sort_asset_infos", if (buttonAction == "bind_card") JSONArray() else JSONArray().put(card)))
            .put("user_info", JSONObject().put("uid", uid).put("account_mobile_mask", "138****0000")
                .put("bind_url", "sslocal://lynxview?surl=bind_card").put("add_pwd_url", "sslocal://lynxview?surl=set_pwd"))
            .put("confirm_sign_button", "Sign")
            .apply {
                SignBackendState.merchantVouchers[merchantId]?.let { card ->
                    put("promotion_voucher_info", JSONObject().put("promotion_desc", card.optString("voucherDesc"))
                        .put("is_show_voucher_page", true).put("voucher_info", card)
                        .put("promotion_schema", card.optString("lynx_schema")))
                }
                // Merchants whose id starts with "retain" send the default retain texts of the keep dialog.
                if (merchantId.startsWith("retain")) {
                    put("retain_info_v2", JSONObject().put("unput_pwd_retain_info", JSONObject().put("type", "default")
                        .put("default_retain_info", JSONObject().put("title", "Stay for the agreement?")
                            .put("top_retain_button_text", "Leave").put("bottom_retain_button_text", "Keep signing"))))
                }
            })
    }
    stub.register("bytepay.agreement_auth.sign_info_query", signInfoQuery)
    stub.register("bytepay.agreement_auth.credit_srv_page_info_query", signInfoQuery)

    // Confirm: the first confirm of a token signs it (or starts PROCESSING); a signed token fails.
    stub.register("bytepay.agreement_auth.sign_confirm") { request ->
        val (_, token) = signToken(request.bizContent) ?: return@register answer("CD002001", "sign token missing")
        val status = when {
            SignBackendState.signed.containsKey(token) -> "FAIL"
            SignBackendState.processingOf(token) != null -> "PROCESSING"
            else -> "SUCCESS"
        }
        if (status != "FAIL") SignBackendState.signed[token] = 0
        val body = JSONObject().put("sign_status", status)
            .put("sign_status_desc", if (status == "FAIL") "Sign failed" else "Signed")
            .put("sign_result_desc", if (status == "FAIL") "The agreement is already signed" else "Deductions run by the agreement")
            .put("button_text", "Done")
        if (status == "PROCESSING") {
            body.put("next_action", JSONObject().put("action", "query").put("load_prompt", "Signing").put("query_times", "3").put("query_interval", "100"))
        }
        ok(body)
    }

    // Result poll: PROCESSING for the token's first N polls, then its end status.
    stub.register("bytepay.agreement_auth.query_sign_result") { request ->
        val (_, token) = signToken(request.bizContent) ?: return@register answer("CD002001", "sign token missing")
        val polls = (SignBackendState.signed[token] ?: return@register answer("CD002003", "no such sign")) + 1
        SignBackendState.signed[token] = polls
        val (processingPolls, end) = SignBackendState.processingOf(token) ?: (0 to "SUCCESS")
        val status = if (polls > processingPolls) end else "PROCESSING"
        ok(JSONObject().put("sign_status", status).put("sign_status_desc", status).put("button_text", "Done"))
    }
}
