/*
 * Base for bridge methods. callNative stores the context, the optional activity and the callback.
 * The result helpers then wrap a code and message in a JSON object and pass it to that callback
 * under the "data" key. Subclasses must call super.callNative before any helper, because reading
 * the lateinit mCallback earlier throws.
 */
package com.bytedance.ttcjpaysdk.code.skm.jsb

import android.app.Activity
import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.xbridge.IXPayBaseMethod
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.ttcjpaysdk.code.skm.api.CJSkmService
import org.json.JSONObject

abstract class XPaySkmBaseMethod : IXPayBaseMethod() {

    /**
     * The service is resolved on first use, so the lookup only happens when a subclass touches it.
     */
    val mSkmService: CJSkmService by lazy {
        CJServiceManager.getServiceNonNull(CJSkmService::class.java)
    }

    open lateinit var context: Context

    open var activity: Activity? = null

    open lateinit var mCallback: IXPayBaseMethod.ICJPayXBridgeCallback

    /**
     * Failure always carries code 0.
     */
    fun fail2(msg: String = "") {
        failWithCode(0, msg)
    }

    fun success2(
        data: JSONObject? = null
    ) {
        // Success is code 1 with msg "success". The data object is attached only when it is
        // non-null.
        val code = 1

        val jsonData = JSONObject().apply {
            safePut("code", code)
            safePut("msg", "success")
            if (data !== null) {
                safePut("data", data)
            }
        }

        mCallback.success(mutableMapOf("data" to jsonData))
    }

    fun failWithCode(
        code: Int,
        msg: String = ""
    ) {
        val jsonData = JSONObject().apply {
            safePut("code", code)
            safePut("msg", msg)
        }

        mCallback.fail(mutableMapOf("data" to jsonData))
    }

    override fun callNative(context: Context, params: JSONObject, callback: IXPayBaseMethod.ICJPayXBridgeCallback) {
        this.context = context
        this.activity = context as? Activity
        this.mCallback = callback
    }

    companion object
}
