/*
 * Builds every event from a fresh JSON object: first the common trade fields from the current
 * answer, then the caller's params. The helper getters turn a method into the values that those
 * params carry.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.thirdparty.data.CJPayAddiParams
import com.android.ttcjpaysdk.thirdparty.data.CJPayCheckoutCounterResponseBean
import com.android.ttcjpaysdk.thirdparty.data.CJPayPaymentMethodInfo
import org.json.JSONObject

/**
 * The outer full-screen counter's events: each goes to the host (CJPayCallBackCenter.onEvent) with
 * the trade's common params (trade number, merchant, amount) and its own params.
 */
class CJPayOFullScreenLogger(private val responseProvider: () -> CJPayCheckoutCounterResponseBean?) {

    fun trackEvent(event: String, params: Map<String, Any?> = emptyMap()) {
        val json = JSONObject()
        // The provider is read at each event, so events follow the page's latest answer; when
        // there is no answer, only the caller's params are sent.
        responseProvider()?.let { response ->
            json.put("trade_no", response.trade_info?.trade_no.orEmpty())
            json.put("merchant_id", response.merchant_info?.merchant_id.orEmpty())
            // A missing trade amount is sent as 0.
            json.put("amount", response.trade_info?.trade_amount ?: 0L)
        }
        // Caller params are put after the common ones, so they replace any common field with the
        // same key; a null value is sent as "".
        params.forEach { (key, value) -> json.put(key, value ?: "") }
        CJPayCallBackCenter.getInstance().onEvent(event, json)
    }

    /** A tap on the fold row: [buttonName] "1" folds, "4" expands. */
    fun reportFoldClick(buttonName: String, response: CJPayCheckoutCounterResponseBean?, selected: CJPayPaymentMethodInfo?, addi: CJPayAddiParams?) {
        trackEvent("wallet_cashier_more_method_click", mapOf(
            "button_name" to buttonName,
            "method" to selected?.paymentType.orEmpty(),
            "is_use_addi_voucher" to if (addi?.isUseAddiVoucher == true) "1" else "0",
        ))
    }

    /** The voucher labels the method shows, as one JSON array text. */
    fun getActivityInfo(info: CJPayPaymentMethodInfo?): String =
        org.json.JSONArray(info?.voucher_msg_list.orEmpty().ifEmpty { listOfNotNull(info?.voucher_info?.vouchers_label?.takeIf { it.isNotEmpty() }) }).toString()

    /** The method's position (1-based) in the answer's pay type list, "" when absent. */
    fun getRecLocation(response: CJPayCheckoutCounterResponseBean?, info: CJPayPaymentMethodInfo?): String {
        val list = response?.paytype_info?.sub_pay_type_sum_info?.sub_pay_type_info_list ?: return ""
        // Matches by the method's index, not by object. E.g. indices [3, 5, 7] and info.index 5
        // give position 1, returned as "2"; index 9 or a null info gives "".
        val position = list.indexOfFirst { it.index == info?.index }
        return if (position < 0) "" else (position + 1).toString()
    }

    /**
     * Gives "" for a null info.
     */
    fun getSubPayType(info: CJPayPaymentMethodInfo?): String = info?.paymentType.orEmpty()
}
