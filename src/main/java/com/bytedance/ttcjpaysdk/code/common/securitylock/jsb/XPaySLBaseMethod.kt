/*
 * Shared base for security-lock bridge methods: callNative stores the context and bridge callback,
 * and subclasses later reply through sendSuccess or sendFailure, which wrap the result under a
 * cj_data key with code 1 or 0. Subclasses must call super.callNative before using getContext or
 * either send method, since both fields are lateinit.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.jsb

import android.content.Context

import com.android.ttcjpaysdk.base.h5.cjjsb.xbridge.IXPayBaseMethod
import com.android.ttcjpaysdk.base.ktextension.safePut

import org.json.JSONObject

abstract class XPaySLBaseMethod : IXPayBaseMethod() {

    private lateinit var context: Context
    private lateinit var callback: IXPayBaseMethod.ICJPayXBridgeCallback

    protected fun getContext(): Context {
        return context
    }

    /**
     * A failure reply carries only code 0 and the message, with no data field.
     */
    protected fun sendFailure(msg: String) {
        callback.fail(
            mutableMapOf<String, JSONObject>().apply {
                put("cj_data", JSONObject().apply {
                    safePut("code", 0)
                    safePut("msg", msg)
                })
            }
        )
    }

    protected fun sendSuccess(data: JSONObject) {
        callback.success(
            mutableMapOf<String, JSONObject>().apply {
                put("cj_data", JSONObject().apply {
                    safePut("code", 1)
                    safePut("msg", "success")
                    safePut("data", data)
                })
            }
        )
    }

    /**
     * Subclasses override this and call it first; each call overwrites the stored context and
     * callback, so replies go to the latest caller.
     */
    override fun callNative(context: Context, params: JSONObject, callback: IXPayBaseMethod.ICJPayXBridgeCallback) {
        this.context = context
        getContext()
        this.callback = callback
    }
}
