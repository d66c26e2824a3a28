/*
 * Posts the session's JSON requests to the BDPAY host through the SDK's network manager. bindCode
 * and queryPayStatus each build a body with the code value (bindCode adds the token). post then
 * adds the host user id, builds the URL and headers for the method name, and keeps the returned
 * handle until its callback fires. A successful answer reaches the caller as code, msg and the
 * whole body; a failure reaches it as the error message only.
 */
package com.bytedance.ttcjpaysdk.code.fkm.nfc.net

import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The NFC pay session's requests (code bind and pay-status query) to the code gateway. It keeps
 * each request in flight in [requests] so the session can cancel them all; callbacks on the UI thread.
 */
class NfcPayRequester {
    /**
     * Handles are typed Any because postJson's return is only stored. A copy-on-write list lets
     * callbacks remove entries while another thread reads the list.
     */
    val requests: MutableList<Any> = CopyOnWriteArrayList()

    interface Callback {
        /** The answer's code, message and body. */
        fun onResponse(code: String, msg: String, data: JSONObject)
        fun onFailure(msg: String)
    }

    fun bindCode(code: String, token: String, callback: Callback) =
        post(METHOD_BIND, JSONObject().put("code_value", code).put("token", token), callback)

    fun queryPayStatus(code: String, callback: Callback) =
        post(METHOD_PAY_STATUS, JSONObject().put("code_value", code), callback)

    private fun post(method: String, body: JSONObject, callback: Callback) {
        // Every body gets uid, replacing any uid the caller put.
        body.put("uid", CJEnv.getHostUserId())
        val url = CJPayParamsUtils.getHttpUrl(method, CJPayParamsUtils.HostAPI.BDPAY)
        // Declared before the call so the callbacks can refer to the handle postJson returns.
        var request: Any? = null
        request = CJPayNetworkManager.postJson(url, null, CJPayParamsUtils.getNetHeaderData(url, method, null),
            body.toString(), true, object : ICJPayCallback {
                override fun onResponse(json: JSONObject?) {
                    request?.let { requests.remove(it) }
                    // A null body becomes an empty object, so code and msg are empty strings and
                    // never match CODE_SUCCESS.
                    val data = json ?: JSONObject()
                    callback.onResponse(data.optString("code"), data.optString("msg"), data)
                }

                override fun onFailure(json: JSONObject?) {
                    request?.let { requests.remove(it) }
                    // error_message of the failure body, or an empty string when there is no body.
                    callback.onFailure(json?.optString("error_message").orEmpty())
                }
            })
        requests.add(request)
    }

    companion object {
        const val METHOD_BIND = "codecore.v1.nfc_bind_code"
        const val METHOD_PAY_STATUS = "codecore.v1.query_pay_status"
        /**
         * Compared with onResponse's code. NfcPayCodePolling reads a status only under
         * CODE_SUCCESS.
         */
        const val CODE_SUCCESS = "CC000000"
        const val CODE_ACCOUNT_INVALID = "CC200002"
        const val CODE_CODE_INVALID = "CC400001"
    }
}
