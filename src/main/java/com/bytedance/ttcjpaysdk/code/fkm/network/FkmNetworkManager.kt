/*
 * Sends each request as a JSON body made by the bean's toJson, so field encryption happens at this
 * point, and returns the request handle. Any answer is parsed into the given class and passed to
 * onSuccess, even when its code means failure. Only a call without an answer goes to onFailure.
 */
package com.bytedance.ttcjpaysdk.code.fkm.network

import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.network.ICJPayRequest
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.bytedance.ttcjpaysdk.code.common.util.GsonUtil
import com.bytedance.ttcjpaysdk.code.fkm.ErrorInfo
import com.bytedance.ttcjpaysdk.code.fkm.model.req.FkmEncryptedBaseReqBean
import com.bytedance.ttcjpaysdk.code.fkm.model.resp.FkmBaseRespBean
import org.json.JSONObject

/** Posts pay-code requests to the code gateway and parses the answer into [respClass]; callbacks on the main thread. */
object FkmNetworkManager {
    fun post(method: String, reqBean: FkmEncryptedBaseReqBean, respClass: Class<out FkmBaseRespBean>, callback: IFkmNetworkCallback): ICJPayRequest {
        val url = CJPayParamsUtils.getHttpUrl(method, CJPayParamsUtils.HostAPI.BDPAY)
        return CJPayNetworkManager.postJson(url, null, CJPayParamsUtils.getNetHeaderData(url, method, null),
            reqBean.toJson().toString(), true, object : ICJPayCallback {
                // onSuccess gets null when the answer is missing or does not parse, so receivers
                // must check for null as well as success().
                override fun onResponse(json: JSONObject?) = callback.onSuccess(GsonUtil.fromJson(json?.toString(), respClass))

                // Every call failure maps to ErrorInfo's network code 140002, with the
                // error_message text or "" as its message.
                override fun onFailure(json: JSONObject?) = callback.onFailure(ErrorInfo.networkError(json?.optString("error_message").orEmpty()))
            })
    }
}
