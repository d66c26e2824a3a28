/*
 * Posts the payee-code request as JSON to the BDPAY host and passes the caller one parsed reply,
 * or null when the network layer reports failure.
 */
package com.bytedance.ttcjpaysdk.code.skm.net

import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.bytedance.ttcjpaysdk.code.common.util.GsonUtil
import com.bytedance.ttcjpaysdk.code.skm.payee.bean.CJSkmPayeeApplyCodeResult
import com.bytedance.ttcjpaysdk.code.skm.payee.bean.req.CJSkmPayeeCodeReqBean
import org.json.JSONObject

/** Fetches the user's payee code (codecore.v1.payee_code); null when the request failed. */
object CJSkmPayeeRequester {
    const val METHOD_PAYEE_CODE = "codecore.v1.payee_code"
    const val CODE_SUCCESS = "CC000000"

    fun requestCode(reqBean: CJSkmPayeeCodeReqBean, callback: (CJSkmPayeeApplyCodeResult?) -> Unit) {
        val url = CJPayParamsUtils.getHttpUrl(METHOD_PAYEE_CODE, CJPayParamsUtils.HostAPI.BDPAY)
        CJPayNetworkManager.postJson(url, null, CJPayParamsUtils.getNetHeaderData(url, "", null),
            GsonUtil.toJson(reqBean), false, object : ICJPayCallback {
                // Every response body is parsed here, whatever its business code, so a non-null
                // result is not by itself a success; CODE_SUCCESS is the code to compare against.
                override fun onResponse(json: JSONObject?) =
                    callback(GsonUtil.fromJson(json?.toString(), CJSkmPayeeApplyCodeResult::class.java))

                // The failure body is dropped, so callers get no error detail.
                override fun onFailure(json: JSONObject?) = callback(null)
            })
    }
}
