package com.android.ttcjpaysdk.bdpay.counter.outer.confirm

import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterPayApi
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJDyPayResult
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.thirdparty.data.CJPayCheckoutCounterResponseBean
import org.json.JSONObject

/**
 * The outer counter page, opened by [CJPayOuterPayApi.pay] (extra "callback_id"). Its processor
 * creates the trade by token; the page then shows the merchant, the order and its amount with a pay
 * button, which confirms the trade with the balance. The page ends the call with the result: 0 paid,
 * 102 the server refused, 104 left by the user or an error.
 */
class CJPayOuterCounterActivity : AppCompatActivity() {
    private var callbackId = 0
    private var payBean: CJOuterPayBean? = null
    private var processor: CJOuterCounterProcessor? = null
    private var ended = false
    private lateinit var content: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callbackId = intent.getIntExtra(EXTRA_CALLBACK_ID, 0)
        payBean = CJPayOuterPayApi.getPayBean(callbackId)
        val root = FrameLayout(this)
        content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(content)
        setContentView(root)
        val counter = CJOuterCounterProcessor(this, payBean, root, { result, _ -> end(result) }, ::showCounter)
        processor = counter
        if (counter.canProcess()) counter.startProcess() else end(CJDyPayResult.error(104, "no pay token"))
    }

    private fun showCounter(response: CJPayCheckoutCounterResponseBean) {
        val trade = response.trade_info
        content.removeAllViews()
        content.addView(TextView(this).apply { text = response.merchant_info?.merchant_name.orEmpty() })
        content.addView(TextView(this).apply { text = trade?.trade_name.orEmpty() })
        content.addView(TextView(this).apply { text = CJPayBasicUtils.getValueStr(trade?.trade_amount ?: 0) })
        content.addView(Button(this).apply {
            text = getString(R.string.cj_pay_outer_pay_confirm)
            setOnClickListener {
                isEnabled = false
                confirm(trade?.trade_no.orEmpty())
            }
        })
    }

    private fun confirm(tradeNo: String) {
        val method = "bytepay.cashdesk.trade_confirm"
        val hostInfo = payBean?.hostInfo
        val url = CJPayParamsUtils.getHttpUrl(method, CJPayParamsUtils.HostAPI.BDPAY)
        val params = JSONObject().safePut("trade_no", tradeNo).safePut("pay_type", "balance")
        val form = CJPayParamsUtils.getHttpData(method, params.toString(), hostInfo?.appId, hostInfo?.merchantId)
        CJPayNetworkManager.postForm(url, form, CJPayParamsUtils.getNetHeaderData(url, method, hostInfo?.extraHeaderMap), object : ICJPayCallback {
            override fun onResponse(json: JSONObject?) {
                val response = json?.optJSONObject("response") ?: JSONObject()
                end(if (response.optString("code") == "CD000000") CJDyPayResult.success(response.optJSONObject("trade_info"))
                    else CJDyPayResult.error(102, response.optString("msg")))
            }

            override fun onFailure(json: JSONObject?) = end(CJDyPayResult.error(104, json?.optString("error_message").orEmpty()))
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        end(CJDyPayResult.error(104, "cancelled"))
    }

    private fun end(result: CJDyPayResult) {
        if (ended) return
        ended = true
        processor?.stopProcess()
        CJPayOuterPayApi.notifyResult(callbackId, result)
        finish()
    }

    companion object {
        const val EXTRA_CALLBACK_ID = "callback_id"
    }
}
