/*
 * Stands in for the unified cashier's gateway (tp.cashier.pre_trade_create / trade_confirm /
 * trade_query) inside CJPayBackendStub. The first pre-trade create of a trade_no makes the order from
 * the request: its biz content names the trade, and its extParams JSON gives what the host's order
 * server would know (trade_amount in fen, balance of the user, user_login, risk_review,
 * need_double_check, processing_queries: queries answering PROCESSING first, pay_result: the final
 * state, assets: the user's pay methods, each {type, id, title, bank_code, limit, vouchers}, the
 * balance and one card when absent; display_count: methods shown before the rest fold; combine_pay:
 * a balance short of the amount is ticked to pay with the card). Each answer is computed from that
 * order and the request.
 */
package com.android.ttcjpaysdk.stub.backend

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** The unified cashier's orders, by trade_no. */
object UnifyPayBackendState {
    class Order(val tradeNo: String, val merchantId: String, val appId: String, val ext: JSONObject) {
        val amount: Long get() = ext.optLong("trade_amount", 0)
        val processId = "P" + tradeNo
        /** NEW until confirmed, then PROCESSING, then the final state its queries reach. */
        @Volatile var status = "NEW"
        @Volatile var queries = 0
        @Volatile var paidWith = ""
        @Volatile var verifyId = ""
    }

    val orders = ConcurrentHashMap<String, Order>()
}

/** A show amount as the page shows it: fen as yuan with two decimals. */
private fun yuan(fen: Long) = java.math.BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString()

internal fun registerUnifyPayHandlers(stub: CJPayBackendStub) {
    fun gateway(code: String, msg: String = "") = JSONObject().put("code", code).put("msg", msg)

    fun processInfo(order: UnifyPayBackendState.Order) = JSONObject().put("process_id", order.processId)
        .put("process_info", "pi_" + order.tradeNo).put("create_time", 1)

    // One pay asset of the order's asset list. [spec]: type (BALANCE, BANKCARD, CREDITPAY, WX, ALIPAY),
    // id, title, bank_code and its vouchers ({voucher_no, reduce_amount (fen), label}). The asset can
    // pay when the order's amount less its vouchers is within its limit (BALANCE: the user's balance).
    fun asset(order: UnifyPayBackendState.Order, spec: JSONObject, index: Int): JSONObject {
        val type = spec.optString("type", "BANKCARD")
        val id = spec.optString("id", type.lowercase() + "_" + index)
        val code = when (type) { "WX" -> "wx"; "ALIPAY" -> "alipay"; else -> "bytepay" }
        val vouchers = spec.optJSONArray("vouchers") ?: JSONArray()
        val voucherList = JSONArray()
        val labels = JSONArray()
        var reduce = 0L
        for (i in 0 until vouchers.length()) {
            val v = vouchers.optJSONObject(i) ?: continue
            reduce += v.optLong("reduce_amount")
            voucherList.put(JSONObject().put("voucher_no", v.optString("voucher_no", "v_${id}_$i"))
                .put("voucher_type", v.optString("voucher_type", "discount_voucher"))
                .put("reduce_amount", v.optLong("reduce_amount")).put("label", v.optString("label")))
            labels.put(JSONObject().put("type", "text").put("text", v.optString("label")))
        }
        val pay = (order.amount - reduce).coerceAtLeast(0)
        val limit = if (type == "BALANCE") order.ext.optLong("balance", 0) else spec.optLong("limit", Long.MAX_VALUE)
        val options = JSONArray()
        if (labels.length() > 0) {
            options.put(JSONObject().put("option_index", "0").put("option_type", "voucher")
                .put("voucher_msg", JSONObject().put("tag56", JSONArray().put(JSONObject().put("event_type", "default")
                    .put("style_type", "default").put("label", labels)))))
        }
        val title = spec.optString("title", type)
        return JSONObject()
            .put("asset_meta_info", JSONObject().put("asset_type", type).put("asset_id", id).put("asset_type_code", code)
                .put("fund_bill_index", id))
            .put("asset_basic_show_info", JSONObject().put("index", index).put("title", title)
                .put("status", if (pay <= limit) "1" else "0").put("primary_category", code))
            .put("ext_info", JSONObject().put("bank_code", spec.optString("bank_code"))
                .put("voucher_info", JSONObject().put("vouchers", voucherList)))
            .put("asset_extension_show_info", JSONObject().put("standard_show_amount", yuan(pay))
                .put("standard_show_amount_map", JSONObject().put("default", yuan(pay)))
                .put("voucher_msg_map", JSONObject().put("tag34", JSONArray().put(JSONObject().put("style_type", "default").put("label", labels))))
                .put("trade_confirm_button_label", "Pay")
                .put("option_show_info_list", options)
                .put("select_page_show_info", JSONObject().put("select_page_guide_text", "Pay with $title")
                    .put("select_page_guide_choice_text", "Paying with $title")))
    }

    // Pre-trade create: the order's render info; a logged-out user gives CA3100, a risk review CA3001.
    stub.register("tp.cashier.pre_trade_create") { request ->
        val biz = request.bizContent
        val tradeNo = biz.optString("tradeNo")
        if (tradeNo.isEmpty()) return@register gateway("CA2001", "tradeNo missing")
        val ext = runCatching { JSONObject(biz.optString("extParams")) }.getOrDefault(JSONObject())
        val order = UnifyPayBackendState.orders.getOrPut(tradeNo) {
            UnifyPayBackendState.Order(tradeNo, request.param("merchant_id").orEmpty(), request.param("app_id").orEmpty(), ext)
        }
        if (!order.ext.optBoolean("user_login", true)) return@register gateway("CA3100", "user not logged in")
        if (order.ext.optBoolean("risk_review", false)) return@register gateway("CA3001", "order under risk review")
        val merchant = JSONObject().put("merchant_id", order.merchantId).put("app_id", order.appId)
        val trade = JSONObject().put("trade_no", tradeNo).put("out_trade_no", "out_$tradeNo").put("trade_amount", order.amount)
            .put("trade_name", order.ext.optString("trade_name")).put("status", order.status)
        // The order's ext "assets" lists the user's methods; without it the balance and one card.
        val specs = order.ext.optJSONArray("assets") ?: JSONArray().put(JSONObject().put("type", "BALANCE").put("id", "balance"))
            .put(JSONObject().put("type", "BANKCARD").put("id", "card_1"))
        val assets = JSONArray()
        val indexes = JSONArray()
        for (i in 0 until specs.length()) {
            assets.put(asset(order, specs.optJSONObject(i) ?: JSONObject(), i))
            indexes.put(i)
        }
        // A balance short of the amount pays up to its limit and the first card pays the rest; ticked
        // (combine_pay), the balance can pay.
        val balanceAsset = (0 until assets.length()).map { assets.getJSONObject(it) }
            .firstOrNull { it.getJSONObject("asset_meta_info").optString("asset_type") == "BALANCE" }
        val card = (0 until assets.length()).map { assets.getJSONObject(it) }
            .firstOrNull { it.getJSONObject("asset_meta_info").optString("asset_type") == "BANKCARD" }
        val groups = JSONArray().put(JSONObject().put("group_type", "default").put("asset_index_list", indexes)
            .put("display_count", order.ext.optInt("display_count", 0)).put("fold_desc", "More methods"))
        if (balanceAsset != null && card != null && order.ext.optLong("balance", 0) in 1 until order.amount) {
            balanceAsset.put("asset_combine_pay_info", JSONObject().put("combine_type", "limit")
                .put("asset_to_combine_asset_info_list", JSONArray().put(JSONObject()
                    .put("to_combine_asset_index", card.getJSONObject("asset_basic_show_info").getInt("index"))
                    .put("asset_meta_info", card.getJSONObject("asset_meta_info"))
                    .put("standard_show_amount", yuan(order.amount - order.ext.optLong("balance", 0)))
                    .put("btn_is_checked", order.ext.optBoolean("combine_pay", false)))))
            groups.put(JSONObject().put("group_type", "balance_combine").put("group_title", "Balance and card")
                .put("asset_index_list", JSONArray().put(balanceAsset.getJSONObject("asset_basic_show_info").getInt("index"))
                    .put(card.getJSONObject("asset_basic_show_info").getInt("index"))))
            if (order.ext.optBoolean("combine_pay", false)) balanceAsset.getJSONObject("asset_basic_show_info").put("status", "1")
        }
        // The first asset that can pay is the chosen one.
        (0 until assets.length()).map { assets.getJSONObject(it) }
            .firstOrNull { it.getJSONObject("asset_basic_show_info").optString("status") == "1" }
            ?.getJSONObject("asset_basic_show_info")?.put("choose", true)
        val assetInfo = JSONObject().put("sub_asset_info_list", assets)
            .put("asset_primary_show_info", JSONObject().put("asset_home_page_group_info", JSONObject()
                .put("home_page_group_info_list", groups)
                .put("fold_style_display_info", JSONObject().put("fold_style", if (order.ext.optInt("display_count", 0) > 0) "arrow_down" else ""))))
        val render = JSONObject().put("merchant_info", merchant).put("trade_info", trade)
            .put("user_info", JSONObject().put("uid", order.ext.optString("uid", "u1"))
                .put("pwd_status", if (order.ext.optBoolean("has_pwd", true)) "1" else "0"))
            .put("asset_info", assetInfo)
            .put("forget_pwd_btn_info", JSONObject().put("recommend_type", if (order.ext.optBoolean("recommend_face", false)) "face" else ""))
            .put("collected_asset_ext_map", JSONObject().put("asset_count", assets.length()).toString())
            .put("ext_info", JSONObject().put("hit_sdk_cashier_core_merge", order.ext.optString("hit_sdk_cashier_core_merge", "1")))
            .put("process_info", processInfo(order))
            .put("cashdesk_show_conf", JSONObject().put("query_result_time_s", 1))
        gateway("CA0000").put("trade_info", trade).put("merchant_info", merchant)
            .put("fe_metrics", JSONObject().put("trace_id", "trace_$tradeNo"))
            .put("unify_cashier_render_info", render).put("process", "process_$tradeNo").put("log_id", "log_$tradeNo")
    }

    // Trade confirm: pays the order with the chosen asset, after a double check when the order wants one.
    stub.register("tp.cashier.trade_confirm") { request ->
        val integrated = request.bizContent
        val cashier = runCatching { JSONObject(integrated.optString("unify_cashier_param")) }.getOrDefault(JSONObject())
        val confirm = runCatching { JSONObject(cashier.optString("biz_content")) }.getOrDefault(JSONObject())
        val tradeNo = confirm.optString("trade_no").ifEmpty { integrated.optString("trade_no") }
        val order = UnifyPayBackendState.orders[tradeNo] ?: return@register gateway("CA2001", "order $tradeNo not found")
        fun result(code: String, msg: String = "") = JSONObject().put("code", code).put("msg", msg)
            .put("process_info", processInfo(order)).put("hint_info", JSONObject().put("status_msg", msg))
        fun answer(result: JSONObject) = gateway("CA0000").put("log_id", "log_confirm_$tradeNo")
            .put("data", JSONObject().put("unify_cashier_result", result).put("process_pass_through", "pass_$tradeNo"))
        if (order.status != "NEW") {
            return@register answer(result("CD005006", "order already paid").put("button_info",
                JSONObject().put("button_type", "2").put("page_desc", "order already paid").put("action", 1)))
        }
        unifyPreVerifyAnswer(order, confirm)?.let { return@register answer(it.put("process_info", processInfo(order))) }
        if (order.ext.optBoolean("need_double_check", false)) {
            val check = confirm.optJSONObject("double_check_req")
            if (confirm.optString("req_type") != "16" || check == null || check.optString("verifyId") != order.verifyId || order.verifyId.isEmpty()) {
                order.verifyId = "verify_$tradeNo"
                return@register answer(result("CD002501", "double check").put("double_check_resp", JSONObject()
                    .put("verifyId", order.verifyId).put("verifyToken", "token_$tradeNo")
                    .put("needCertSign", order.ext.optString("need_cert_sign"))))
            }
        }
        val assetType = confirm.optJSONArray("asset_meta_info_list")?.optJSONObject(0)?.optString("asset_type").orEmpty()
        if (assetType == "BALANCE" && order.ext.optLong("balance", 0) < order.amount) {
            return@register answer(result("CD005108", "balance not enough"))
        }
        order.paidWith = assetType
        order.status = "PROCESSING"
        answer(result("CD000000").put("exts", JSONObject().put("query_ext_params", "q_$tradeNo")))
    }

    // Trade query: the order's state; PROCESSING for its first processing_queries queries.
    stub.register("tp.cashier.trade_query") { request ->
        val tradeNo = request.bizContent.optString("trade_no")
        val order = UnifyPayBackendState.orders[tradeNo]
            ?: return@register gateway("CA2001", "order $tradeNo not found").put("error", JSONObject().put("code", "CA2001").put("msg", "order not found"))
        if (order.status == "PROCESSING") {
            order.queries++
            if (order.queries > order.ext.optInt("processing_queries", 0)) order.status = order.ext.optString("pay_result", "SUCCESS")
        }
        val status = if (order.status == "NEW") "PROCESSING" else order.status
        gateway("CA0000").put("data", JSONObject().put("msg", status)
            .put("trade_info", JSONObject().put("trade_no", tradeNo).put("out_trade_no", "out_$tradeNo")
                .put("trade_amount", order.amount).put("status", status)))
    }
}
