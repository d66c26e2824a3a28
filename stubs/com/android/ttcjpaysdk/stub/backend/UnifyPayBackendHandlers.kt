/*
 * Stands in for the unified cashier's gateway (tp.cashier.pre_trade_create / trade_confirm /
 * trade_query) inside CJPayBackendStub. The first pre-trade create of a trade_no makes the order from
 * the request: its biz content names the trade, and its extParams JSON gives what the host's order
 * server would know (trade_amount in fen, balance of the user, user_login, risk_review,
 * need_double_check, processing_queries: queries answering PROCESSING first, pay_result: the final
 * state). Each answer is computed from that order and the request.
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

internal fun registerUnifyPayHandlers(stub: CJPayBackendStub) {
    fun gateway(code: String, msg: String = "") = JSONObject().put("code", code).put("msg", msg)

    fun processInfo(order: UnifyPayBackendState.Order) = JSONObject().put("process_id", order.processId)
        .put("process_info", "pi_" + order.tradeNo).put("create_time", 1)

    fun asset(type: String, id: String, code: String, enabled: Boolean) = JSONObject()
        .put("asset_meta_info", JSONObject().put("asset_type", type).put("asset_id", id).put("asset_type_code", code)
            .put("fund_bill_index", id))
        .put("asset_basic_show_info", JSONObject().put("title", type).put("status", if (enabled) "1" else "0"))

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
        val balance = order.ext.optLong("balance", 0)
        val assets = JSONArray().put(asset("BALANCE", "balance", "bytepay", balance >= order.amount))
            .put(asset("BANKCARD", "card_1", "bytepay", true))
        val render = JSONObject().put("merchant_info", merchant).put("trade_info", trade)
            .put("user_info", JSONObject().put("uid", order.ext.optString("uid", "u1")).put("pwd_status", "1"))
            .put("asset_info", JSONObject().put("sub_asset_info_list", assets))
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
