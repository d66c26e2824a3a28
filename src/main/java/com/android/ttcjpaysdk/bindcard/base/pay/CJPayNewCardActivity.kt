/*
 * Sends one trade-confirm request for the newly bound card as soon as the Activity is created. It
 * then turns the answer into a status text, a toast on failure and a CJPayBindCardPayEvent before
 * finishing. The request body combines the counter's trade number, the card's pay params and the
 * biz type from the intent. Both network callbacks lead into onPayResult, so success and failure
 * share one exit.
 */
package com.android.ttcjpaysdk.bindcard.base.pay

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.event.CJPayBindCardPayEvent
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardCommonInfoUtil
import org.json.JSONObject

/**
 * Pays with the card the bind-card flow just bound. Extras: "param_pay_new_card" (the pay params of
 * the new card, JSON), "pay_new_card_configs_backup" (the counter's pay configs: trade_no, ...) and
 * "pay_new_card_biz_type". It confirms the trade with the new card
 * (bytepay.cashdesk.trade_confirm), then tells the counter through CJPayBindCardPayEvent: "1" with
 * the answer when the server took the payment ("CD000000"), "-1" otherwise, and closes.
 */
class CJPayNewCardActivity : AppCompatActivity() {
    private lateinit var statusView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusView = TextView(this).apply { text = "Paying with the new card" }
        setContentView(statusView)
        // Both JSON extras are read as Serializable and parsed from their string form with
        // safeCreate.
        val payParams = intent.getSerializableExtra("param_pay_new_card")?.toString().safeCreate()
        val configs = intent.getSerializableExtra("pay_new_card_configs_backup")?.toString().safeCreate()
        // A missing biz type is sent as -1.
        val bizType = intent.getIntExtra("pay_new_card_biz_type", -1)
        val params = JSONObject().apply {
            safePut("trade_no", configs.optString("trade_no"))
            safePut("pay_type", "bank_card")
            safePut("card_item", payParams)
            safePut("biz_type", bizType)
            safePut("process_info", payParams.optString("process_info"))
        }
        val method = "bytepay.cashdesk.trade_confirm"
        val url = CJPayParamsUtils.getHttpUrl(method, CJPayParamsUtils.HostAPI.BDPAY)
        val data = CJPayParamsUtils.getHttpData(method, params.toString(), BindCardCommonInfoUtil.getAppId(), BindCardCommonInfoUtil.getMerchantId())
        val headers = CJPayParamsUtils.getNetHeaderData(url, method, BindCardCommonInfoUtil.getHostInfo().extraHeaderMap)
        CJPayNetworkManager.postForm(url, data, headers, object : ICJPayCallback {
            // Only the nested "response" object is judged; if it is missing, the result is treated
            // like a network failure.
            override fun onResponse(json: JSONObject?) = onPayResult(json?.optJSONObject("response"))

            // A failed request carries no answer, so the status falls back to the generic failure
            // text.
            override fun onFailure(json: JSONObject?) = onPayResult(null)
        })
    }

    private fun onPayResult(response: JSONObject?) {
        val paid = response?.optString("code") == "CD000000"
        // On failure the server's msg is shown when present; for example, an answer with code
        // "CD000001" and an empty msg shows "Payment failed".
        statusView.text = if (paid) "Paid" else response?.optString("msg").orEmpty().ifEmpty { "Payment failed" }
        if (!paid) CJPayBasicUtils.displayToast(this, statusView.text.toString())
        // The answer goes out with the event, or an empty JSONObject when there is none; finish
        // follows so the Activity closes right after reporting.
        EventManager.notifyLastNow(CJPayBindCardPayEvent(if (paid) "1" else "-1", response ?: JSONObject(), null, false))
        finish()
    }
}
