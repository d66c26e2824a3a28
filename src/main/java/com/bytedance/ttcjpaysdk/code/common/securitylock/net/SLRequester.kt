/*
 * Sends the security lock's two form posts to the pay host and turns each answer into a callback.
 * verifyPassword and setSwitch only build the business JSON, always adding the host user id and
 * the caller's source, and hand it to post, which builds the URL, form data and headers from the
 * method name. Every answer reaches onResult whatever its code, because no code is checked here.
 * Only a call that got no answer reaches onFail.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.net

import com.android.ttcjpaysdk.base.encrypt.CJEncryptScene
import com.android.ttcjpaysdk.base.encrypt.CJPayEncryptHelper
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import org.json.JSONObject

/**
 * The security lock's server calls: the payment-password check (verify_password) and the lock
 * switch the server keeps. Each answers [Callback.onResult] with the answer's code and body, or
 * onFail when no answer came.
 */
object SLRequester {
    const val METHOD_VERIFY_PASSWORD = "bytepay.risk.verify_password"
    const val METHOD_LOCK_SWITCH = "codecore.v1.security_lock_switch"
    /**
     * The two methods answer success with different codes, so a result must be checked against the
     * code of the method that made it.
     */
    const val CODE_PWD_SUCCESS = "MP000000"
    const val CODE_SWITCH_SUCCESS = "CC000000"
    const val CODE_NETWORK_ERROR = "100000"

    interface Callback {
        fun onResult(code: String, msg: String, data: JSONObject)
        fun onFail(code: String, msg: String)
    }

    /** Checks the payment password (encrypted when the scene's encryption is on); wrong tries count per user. */
    fun verifyPassword(password: String, source: String, callback: Callback) {
        val scene = CJEncryptScene.TRADE_VERIFY
        // The encryption flag is read on every call. When it is off for TRADE_VERIFY, the password
        // is sent as typed.
        val pwd = if (CJPayEncryptHelper.isEncryptEnabled(scene)) CJPayEncryptHelper.encryptData(scene, password, null, "security lock", "pwd") else password
        // verify_id is "security_lock_" plus the host user id, so user 42 gives
        // "security_lock_42".
        val biz = JSONObject().put("pwd", pwd).put("verify_id", "security_lock_" + CJEnv.getHostUserId())
            .put("uid", CJEnv.getHostUserId()).put("source", source)
        post(METHOD_VERIFY_PASSWORD, biz, callback)
    }

    /** Asks the server to set the lock to [lockType] ("LOCK", "BIO" or "CLOSED"), proven by [verifyType] ("pwd" or "bio"). */
    fun setSwitch(lockType: String, verifyType: String, source: String, callback: Callback) {
        val biz = JSONObject().put("lock_type", lockType).put("verify_type", verifyType)
            .put("uid", CJEnv.getHostUserId()).put("source", source)
        post(METHOD_LOCK_SWITCH, biz, callback)
    }

    private fun post(method: String, biz: JSONObject, callback: Callback) {
        val url = CJPayParamsUtils.getHttpUrl(method, CJPayParamsUtils.HostAPI.BDPAY)
        CJPayNetworkManager.postForm(
            url,
            CJPayParamsUtils.getHttpData(method, biz.toString(), "", ""),
            CJPayParamsUtils.getNetHeaderData(url, method, null),
            object : ICJPayCallback {
                override fun onResponse(json: JSONObject?) {
                    // The body is the "response" object when there is one, else the whole JSON,
                    // else an empty object. So onResult always gets a non-null object, and a
                    // missing code or msg arrives as "".
                    val response = json?.optJSONObject("response") ?: json ?: JSONObject()
                    callback.onResult(response.optString("code"), response.optString("msg"), response)
                }

                override fun onFailure(json: JSONObject?) {
                    // A failed call never carries a server code: it is always reported as
                    // CODE_NETWORK_ERROR, with the error_message text, or "" when there is none.
                    callback.onFail(CODE_NETWORK_ERROR, json?.optString("error_message").orEmpty())
                }
            }
        )
    }
}
