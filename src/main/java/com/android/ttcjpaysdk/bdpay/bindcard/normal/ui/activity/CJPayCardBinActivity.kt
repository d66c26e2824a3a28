/*
 * Builds the card-bin page in code, without a layout file, and asks the gateway about the number
 * typed when Next is tapped. onCreate registers the page with EventManager and onDestroy
 * unregisters it, so the finish-all event reaches it only while it lives. The title text and the
 * autofocus come from the bind-card info held in BindCardCommonInfoUtil. The query reads the sign
 * order number from that same place and the bind-card info from the launching intent. Each answer
 * overwrites the one result text with the bank and card type, the server's message, or a network
 * error.
 */
package com.android.ttcjpaysdk.bdpay.bindcard.normal.ui.activity

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.ttcjpaysdk.base.eventbus.BaseEvent
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.eventbus.Observer
import com.android.ttcjpaysdk.base.framework.event.CJPayFinishAllBindCardPageEvent
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardCommonInfoUtil
import org.json.JSONObject

/**
 * The card-bin page of the native bind-card flow (extras "param_bind_card_info", "bind_type"): the
 * user types the card number, the page asks the server which bank and card type it is
 * (bytepay.member_product.query_card_bin) and shows it, or the server's message. It closes on
 * CJPayFinishAllBindCardPageEvent.
 */
class CJPayCardBinActivity : AppCompatActivity(), Observer {
    /**
     * Both views are made in onCreate, and queryCardBin and its callback read them, so neither may
     * run before onCreate.
     */
    private lateinit var cardInput: EditText
    private lateinit var resultView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy; without that pairing the event bus would keep a
        // finished page.
        EventManager.register(this)
        // May be null; then the title is the plain "Add a card" and the input gets no focus.
        val cardAdd = BindCardCommonInfoUtil.getBindCardInfoSPModel()
        cardInput = EditText(this).apply {
            // Number-only keyboard; the text is still sent exactly as typed, with no length or
            // digit check here.
            inputType = InputType.TYPE_CLASS_NUMBER
            hint = "Card number"
        }
        resultView = TextView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(this@CJPayCardBinActivity).apply {
                text = if (cardAdd?.goSetPwd == true) "Add a card, then set your pay password" else "Add a card"
            })
            addView(cardInput)
            addView(Button(this@CJPayCardBinActivity).apply {
                text = "Next"
                // Every tap sends a new query, and an empty field is sent as an empty card_no.
                setOnClickListener { queryCardBin(cardInput.text.toString()) }
            })
            addView(resultView)
        })
        if (cardAdd?.cardBinAutoFocus == true) cardInput.requestFocus()
    }

    private fun queryCardBin(cardNo: String) {
        val hostInfo = BindCardCommonInfoUtil.getHostInfo()
        val params = JSONObject().apply {
            safePut("card_no", cardNo)
            // Becomes an empty string when no bind-card info or url params are held.
            safePut("sign_order_no", BindCardCommonInfoUtil.getBindCardInfoSPModel()?.url_params?.sign_order_no.orEmpty())
            // The extra is sent as a string, not parsed; a missing extra becomes "".
            safePut("bind_card_info", intent.getStringExtra("param_bind_card_info").orEmpty())
        }
        val url = CJPayParamsUtils.getHttpUrl(METHOD, CJPayParamsUtils.HostAPI.BDPAY)
        val form = CJPayParamsUtils.getHttpData(METHOD, params.toString(), hostInfo.appId, hostInfo.merchantId)
        CJPayNetworkManager.postForm(url, form, CJPayParamsUtils.getNetHeaderData(url, METHOD, hostInfo.extraHeaderMap), object : ICJPayCallback {
            override fun onResponse(json: JSONObject?) {
                // A null answer, or one without a "response" object, is treated as an empty
                // response, so the else branch shows an empty message.
                val response = json?.optJSONObject("response") ?: JSONObject()
                val info = response.optJSONObject("card_bin_info")
                // Needs both the code "MP000000" and a card_bin_info object. For example,
                // bank_name "A" with card_type_name "B" shows as "A B"; a success code without
                // card_bin_info shows msg instead.
                resultView.text = if (response.optString("code") == "MP000000" && info != null) {
                    "${info.optString("bank_name")} ${info.optString("card_type_name")}"
                } else {
                    response.optString("msg")
                }
            }

            override fun onFailure(json: JSONObject?) {
                resultView.text = getString(R.string.cj_pay_network_error)
            }
        })
    }

    override fun listEvents(): Array<Class<out BaseEvent>> = arrayOf(CJPayFinishAllBindCardPageEvent::class.java)

    /**
     * Any listed event finishes the page, and only CJPayFinishAllBindCardPageEvent is listed.
     */
    override fun onEvent(event: BaseEvent) = finish()

    override fun onDestroy() {
        EventManager.unregister(this)
        super.onDestroy()
    }

    companion object {
        const val METHOD = "bytepay.member_product.query_card_bin"
    }
}
