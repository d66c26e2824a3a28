/*
 * Opens the front-end "my bank card" page when web content asks for it. The JSON string in the
 * input's params is flattened into a string map and set as the request params on the view's host
 * info, after that info goes through CJPayHostInfo.copy. The host info, as JSON, is then handed to
 * the registered bank card service. If there is no context or no risk info, result code 112 is
 * sent through the callback center instead.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb

import android.content.Context
import android.text.TextUtils
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.h5.cjjsb.absJSB.AbsJsbGoMyBankCard
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayFrontMyBankCardService
import com.bytedance.caijing.sdk.infra.base.api.container.view.CJJSBModuleView
import org.json.JSONObject

class JSBGoMyBankCard : AbsJsbGoMyBankCard() {

    /**
     * Returns null, so no parameter map is supplied for this call.
     */
    override fun getParams(input: IJSBParams): Map<*, *>? {
        return null
    }

    override fun realHandle(context: Context?, params: IJSBParams, output: JSBBaseOutput) {
        val input = params as GoMyBankCardInput
        val mJsonParams = input.params
        // Null or empty params end the call with no page opened and no result sent.
        if (TextUtils.isEmpty(mJsonParams)) return
        // Malformed JSON and any other exception below are caught and ignored, which also leaves
        // no result sent.
        try {
            val paramsMap = HashMap<String, String>()
            val jsonObject = JSONObject(mJsonParams)
            val iterator = jsonObject.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // optString turns every value into text, so {"a":1} gives a -> "1".
                paramsMap[key] = jsonObject.optString(key)
            }
            var cjPayHostInfo = getView(CJJSBModuleView::class.java)?.hostInfo
            cjPayHostInfo = CJPayHostInfo.copy(cjPayHostInfo as? CJPayHostInfo)
            cjPayHostInfo.requestParams = paramsMap

            // requestParams was set just above, so this check in effect depends on the context and
            // riskInfoParams.
            if (context != null && cjPayHostInfo.requestParams != null && cjPayHostInfo.riskInfoParams != null) {
                val bankCardService: ICJPayFrontMyBankCardService? =
                    CJPayServiceManager.getInstance().getIService(ICJPayFrontMyBankCardService::class.java)
                bankCardService?.startFrontMyBankCard(context, CJPayHostInfo.toJson(cjPayHostInfo))
            } else {
                val result = CJPayCallBackCenter.getInstance()
                result.resultCode = 112
                result.notifyPayResult()
            }
        } catch (e: Exception) {
            //ignored
        }
    }
}
