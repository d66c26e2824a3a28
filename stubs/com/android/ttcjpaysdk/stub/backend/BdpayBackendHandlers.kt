/*
 * Stands in for the bdpay gateway APIs of the bind-card and outer-counter flows inside
 * CJPayBackendStub. Each answer is computed from the request: the fields the SDK's callers read,
 * and the error codes they branch on, chosen by the request's own fields.
 */
package com.android.ttcjpaysdk.stub.backend

import com.android.ttcjpaysdk.base.encrypt.CJEncryptScene
import com.android.ttcjpaysdk.base.encrypt.TFCCEncrypt
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** What the bdpay backend knows: the outer-pay orders by pay token, and the trades created from them. */
object BdpayBackendState {
    /**
     * token -> {trade_name, trade_amount (fen), merchant_name, min_sdk_version (optional)}, put here
     * by the merchant side (the host example or a test).
     */
    val orders = ConcurrentHashMap<String, JSONObject>()

    /** trade_no -> {trade_amount, status}. */
    val trades = ConcurrentHashMap<String, JSONObject>()

    /** The user's balance in fen, which balance payments draw on. */
    @Volatile
    var balance: Long = 100_00

    /** The member's bound cards, each {sign_no, bank_name, card_tail}; the outer counter lists them. */
    val cards: org.json.JSONArray = org.json.JSONArray().put(JSONObject().put("sign_no", "sign-1").put("bank_name", "Bank One").put("card_tail", "1234"))

    /**
     * The member the bind-card flow runs for: whether it has a pay password, passed real-name
     * authentication, may skip the password check, is limited (risk), or is authorised elsewhere
     * (conflict); its pay password and the password tries left.
     */
    val member: JSONObject = JSONObject().put("has_pwd", true).put("authed", true).put("skip_pwd", false)
        .put("limited", false).put("conflict", false).put("password", "123456").put("tries_left", 5)
}

internal fun registerBdpayHandlers(stub: CJPayBackendStub) {
    fun response(code: String, msg: String = "") = JSONObject().put("code", code).put("msg", msg)
    fun answer(response: JSONObject) = JSONObject().put("response", response)

    // Pre-charge of a new (foreign) card: needs the bind-card ext the page returned; a card ext that
    // asks for a confirmation ("need_confirm") gets the dialog's texts.
    stub.register("bytepay.cashdesk.new_card_pre_charge") { request ->
        val ext = request.bizContent.optJSONObject("exts")?.optJSONObject("bind_card_ext")
        when {
            ext == null || ext.length() == 0 -> answer(response("CD001001", "bind card info missing"))
            ext.optString("card_status", "normal") != "normal" -> answer(response("CD001002", "card ${ext.optString("card_status")} cannot pay"))
            else -> answer(response("CD000000").apply {
                if (ext.optBoolean("need_confirm")) {
                    put("secondary_confirm_info", JSONObject().put("title", "Pay with the new card?")
                        .put("sub_title", "fund bill ${request.bizContent.optString("fund_bill_index")}").put("button_text", "Pay"))
                }
            })
        }
    }

    // Trade by token: the order the token stands for; a counter older than the order's least
    // version gets the upgrade code.
    stub.register("bytepay.cashdesk.trade_create_by_token") { request ->
        val biz = request.bizContent
        val token = biz.optString("token")
        val order = BdpayBackendState.orders[token]
        val version = biz.optJSONObject("exts")?.optString("sdk_version").orEmpty()
        when {
            token.isEmpty() -> answer(response("CD001001", "pay token missing"))
            order == null -> answer(response("CD001003", "order not found or expired"))
            compareVersions(version, order.optString("min_sdk_version", "0")) < 0 ->
                answer(response("CD005008", "please upgrade the app to pay this order"))
            else -> {
                val tradeNo = "T" + Integer.toHexString(token.hashCode())
                val amount = order.optLong("trade_amount")
                BdpayBackendState.trades[tradeNo] = JSONObject().put("trade_amount", amount).put("status", "INIT")
                answer(outerCounterMethods(order, amount).put("code", "CD000000").put("msg", "")
                    .put("trade_info", JSONObject().put("trade_no", tradeNo).put("trade_amount", amount)
                        .put("trade_name", order.optString("trade_name")).put("status", "INIT"))
                    .put("merchant_info", JSONObject().put("merchant_id", request.param("merchant_id").orEmpty())
                        .put("app_id", request.param("app_id").orEmpty()).put("merchant_name", order.optString("merchant_name"))))
            }
        }
    }

    // Trade confirm with a card (card_item) or the balance: needs the trade number; a card needs
    // its sign number, the balance must cover a known trade's amount.
    stub.register("bytepay.cashdesk.trade_confirm") { request ->
        val biz = request.bizContent
        val card = biz.optJSONObject("card_item") ?: JSONObject()
        val trade = BdpayBackendState.trades[biz.optString("trade_no")]
        when {
            biz.optString("trade_no").isEmpty() -> answer(response("CD002001", "trade number missing"))
            biz.optString("pay_type") == "balance" && trade == null -> answer(response("CD002003", "trade not found"))
            biz.optString("pay_type") == "balance" && trade!!.optLong("trade_amount") > BdpayBackendState.balance ->
                answer(response("CD002004", "balance not enough"))
            biz.optString("pay_type") != "balance" && card.optString("sign_no").isEmpty() -> answer(response("CD002002", "card not bound"))
            else -> {
                if (biz.optString("pay_type") == "balance") BdpayBackendState.balance -= trade!!.optLong("trade_amount")
                trade?.put("status", "SUCCESS")
                answer(response("CD000000").put("trade_info", JSONObject()
                    .put("trade_no", biz.optString("trade_no")).put("trade_status", "SUCCESS").put("sign_no", card.optString("sign_no"))))
            }
        }
    }
}


/**
 * The outer counter's method list for an order of [amount] fen: the balance (enabled when it covers
 * the amount), the bound cards and a new card, as paytype_info (one group) and, by the same indexes,
 * as the standard assets of cashier_page_info. The order's optional voucher {reduce, retain_reduce
 * (fen), pay_type: "balance"/"bank_card"/"" for all} gives the methods it applies to their show
 * amount, crossed price and voucher labels, and the answer a retain_info_v2 for the retain dialog.
 */
internal fun outerCounterMethods(order: JSONObject, amount: Long): JSONObject {
    fun yuan(fen: Long) = java.math.BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString()
    val voucher = order.optJSONObject("voucher")
    val methods = org.json.JSONArray()
    val assets = org.json.JSONArray()
    fun add(type: String, title: String, enabled: Boolean, extra: JSONObject) {
        val index = methods.length()
        val data = extra.put("show_combine_pay", false)
        val kind = voucher?.optString("pay_type").orEmpty()
        if (voucher != null && enabled && type != "new_bank_card" && (kind.isEmpty() || kind == type)) {
            val reduce = voucher.optLong("reduce")
            data.put("standard_show_amount", yuan(maxOf(0, amount - reduce))).put("crossed_price", "￥" + yuan(amount))
                .put("standard_voucher_label", "Save ￥" + yuan(reduce))
                .put("standard_retain_voucher_label", "Save ￥" + yuan(reduce + voucher.optLong("retain_reduce")) + " if you stay")
        }
        methods.put(JSONObject().put("index", index).put("sub_pay_type", type).put("title", title)
            .put("status", if (enabled) "1" else "0").put("choose", false).put("pay_type_data", data))
        assets.put(JSONObject().put("asset_basic_show_info", JSONObject().put("index", index).put("title", title)
            .put("status", if (enabled) "1" else "0")).put("asset_meta_info", JSONObject().put("asset_type", type)))
    }
    add("balance", "Balance (￥" + yuan(BdpayBackendState.balance) + ")", BdpayBackendState.balance >= amount, JSONObject())
    for (i in 0 until BdpayBackendState.cards.length()) {
        val card = BdpayBackendState.cards.getJSONObject(i)
        add("bank_card", card.optString("bank_name") + " (" + card.optString("card_tail") + ")", true,
            JSONObject().put("sign_no", card.optString("sign_no")))
    }
    add("new_bank_card", "Add a new card", true, JSONObject())
    // The first enabled method is the chosen one.
    (0 until methods.length()).map { methods.getJSONObject(it) }.firstOrNull { it.optString("status") == "1" }?.put("choose", true)
    val indexes = org.json.JSONArray().apply { for (i in 0 until methods.length()) put(i) }
    val answer = JSONObject()
        .put("paytype_info", JSONObject()
            .put("sub_pay_type_sum_info", JSONObject().put("sub_pay_type_info_list", methods))
            .put("sub_pay_type_group_info_list", org.json.JSONArray().put(JSONObject().put("group_type", "payment_tool")
                .put("group_title", "").put("sub_pay_type_index_list", indexes))))
        .put("cashier_page_info", JSONObject().put("asset_info", JSONObject().put("sub_asset_info_list", assets)))
        .put("cashdesk_show_conf", JSONObject().put("home_page_title", order.optString("trade_name")))
    if (voucher != null) {
        answer.put("retain_info_v2", JSONObject()
            .put("lynx_retain_info", JSONObject().put("lynx_schema", "sslocal://lynxview_popup?surl=outer_retain"))
            .put("unput_pwd_retain_info", JSONObject().put("default_retain_info", JSONObject()
                .put("title", "Leave and lose your voucher?").put("content", "Save ￥" + yuan(voucher.optLong("reduce")))
                .put("top_retain_button_text", "Leave").put("bottom_retain_button_text", "Keep paying"))))
    }
    return answer
}

internal fun registerBindCardHandlers(stub: CJPayBackendStub) {
    fun answer(code: String, msg: String = "") = JSONObject().put("response", JSONObject().put("code", code).put("msg", msg))

    // Start of the native bind-card flow: where the member stands. A limited member gets a
    // "..4009.." code; a member authorised at another merchant gets the conflict page.
    stub.register("tp.customer.fetch_url") { request ->
        val member = BdpayBackendState.member
        val merchantId = request.param("merchant_id").orEmpty()
        when {
            merchantId.isEmpty() -> answer("MP010001", "merchant id missing")
            member.optBoolean("limited") -> answer("MP400901", "bind card is limited for this account")
            else -> answer("MP000000").also { json ->
                val orderNo = "B" + Integer.toHexString((merchantId + request.bizContent.optString("biz_order_type")).hashCode())
                json.getJSONObject("response")
                    .put("sign_card_map", JSONObject().put("merchant_id", merchantId).put("app_id", request.param("app_id").orEmpty()))
                    .put("url_params", JSONObject().put("is_set_pwd", if (member.optBoolean("has_pwd")) "1" else "0")
                        .put("skip_pwd", if (member.optBoolean("skip_pwd")) "1" else "0")
                        .put("is_authed", if (member.optBoolean("authed")) "1" else "0")
                        .put("smch_id", "S$merchantId").put("sign_order_no", orderNo))
                    .put("busi_authorize_info", JSONObject().put("is_authed", member.optBoolean("authed"))
                        .put("is_conflict", member.optBoolean("conflict"))
                        .put("conflict_action_url", "https://api.example/usercenter/authorize/conflict?merchant_id=$merchantId"))
                    .put("verify_pwd_copywriting_info", JSONObject().put("title", "Verify pay password").put("sub_title", "to add a card"))
            }
        }
    }

    // The pay password (SM-encrypted by the SDK): right, wrong with the tries left, or locked
    // once no try is left (a dialog offering the forgot-password page).
    stub.register("bytepay.member_product.verify_password") { request ->
        val member = BdpayBackendState.member
        val tries = member.optInt("tries_left")
        val typed = runCatching { TFCCEncrypt().decrypt(CJEncryptScene.TRADE_VERIFY, request.bizContent.optString("password")) }.getOrDefault("")
        when {
            request.bizContent.optString("sign_order_no").isEmpty() -> answer("MP010002", "bind order missing")
            tries <= 0 -> answer("MP020405", "password locked").also {
                it.getJSONObject("response").put("button_info", JSONObject().put("button_status", "1").put("button_type", "2")
                    .put("main_title", "Password locked").put("page_desc", "Reset it to go on").put("button_desc", "Forgot password").put("action", 2))
            }
            typed == member.optString("password") -> answer("MP000000").also { member.put("tries_left", 5) }
            else -> {
                member.put("tries_left", tries - 1)
                answer("MP020403", "wrong password").also { it.getJSONObject("response").put("remain_retry_count", tries - 1) }
            }
        }
    }

    // Card bin: the bank and type of a 16-19 digit card number by its first digits.
    stub.register("bytepay.member_product.query_card_bin") { request ->
        val cardNo = request.bizContent.optString("card_no")
        val bank = mapOf("6222" to "ICBC", "6228" to "ABC", "6217" to "BOC", "6227" to "CCB").entries.firstOrNull { cardNo.startsWith(it.key) }
        when {
            !cardNo.matches(Regex("\\d{16,19}")) -> answer("MP030001", "card number invalid")
            bank == null -> answer("MP030002", "bank not supported")
            else -> answer("MP000000").also {
                it.getJSONObject("response").put("card_bin_info", JSONObject().put("bank_name", bank.value).put("card_type_name", "Debit card"))
            }
        }
    }
}

/** Compares dotted versions number by number ("6.0.0" < "6.1"). */
private fun compareVersions(a: String, b: String): Int {
    val x = a.split('.').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
        if (d != 0) return d
    }
    return 0
}
