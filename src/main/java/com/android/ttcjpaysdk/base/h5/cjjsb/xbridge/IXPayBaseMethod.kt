/*
 * Base class for bridge methods. handle gets a Context from provideContext and turns the incoming
 * map into JSON with device, app and risk fields added. It then passes that JSON to the subclass's
 * callNative together with a callback that forwards success to onSuccess and failure to onFailure
 * with CODE_FAIL. If callNative throws synchronously, the throwable is reported as a failure with
 * code -1 and logged. If no Context is provided, the method fails immediately.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.xbridge

import android.content.Context
import android.os.SystemClock
import android.util.Log

import com.bytedance.caijing.sdk.infra.base.api.alog.ALogService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.toObjectMap
import com.bytedance.sdk.xbridge.cn.protocol.StatefulMethod
import com.bytedance.sdk.xbridge.cn.runtime.depend.XBaseRuntime

import org.json.JSONObject

abstract class IXPayBaseMethod : XCoreBridgeMethod(), StatefulMethod {

    /**
     * May be null, which is why the logging call below uses a safe call.
     */
    val logService = CJServiceManager.getService(ALogService::class.java)

    /**
     * Subclasses report their result through this interface: success maps to onSuccess and fail
     * maps to onFailure with CODE_FAIL and the message "fail".
     */
    interface ICJPayXBridgeCallback {
        fun success(successRet: Map<String, Any>)
        fun fail(ret: Map<String, Any>)
    }

    companion object {
        const val CODE_FAIL = 0
    }

    override fun getAccess(): Access {
        return Access.PRIVATE
    }

    /**
     * Any conversion error yields an empty object, so getParamsWithBasicInfo still adds its basic
     * fields instead of throwing.
     */
    private fun toJsonObject(map: XReadableMap): JSONObject {
        return try {
            JSONObject(map.toObjectMap())
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * Example: params {"a":1} becomes
     * {"a":1,"did":…,"aid":…,"riskInfoParams":{"channel":…,"iid":…}}; put replaces any caller keys
     * named did, aid or riskInfoParams.
     */
    fun getParamsWithBasicInfo(params: XReadableMap): JSONObject {
        return toJsonObject(params).apply {
            put("did", CJEnv.deviceId)
            put("aid", CJEnv.hostAid)
            val riskInfoParams = JSONObject().apply {
                put("channel", CJEnv.channel)
                // Prefer the runtime bound to this bridge, fall back to the global one
                val hostLogDepend = provideContext(XBaseRuntime::class.java)?.hostLogDepend
                        ?: XBaseRuntime.INSTANCE?.hostLogDepend
                hostLogDepend?.let {
                    val commonParams = HashMap<String, Any>()
                    // putCommonParams fills the map; iid is copied only when present, otherwise
                    // riskInfoParams holds just channel.
                    it.putCommonParams(commonParams, true)
                    if (commonParams.containsKey("iid")) {
                        put("iid", commonParams["iid"])
                    }
                }
            }
            put("riskInfoParams", riskInfoParams)
        }
    }

    abstract fun callNative(context: Context, paramsJson: JSONObject, callback: ICJPayXBridgeCallback)

    fun monitorJsbResult(startTime: Long, name: String, params: XReadableMap) {
        val costTime: Long = SystemClock.elapsedRealtime() - startTime
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        // Elapsed realtime is monotonic, so the cost measured from this point is not affected by
        // wall-clock changes.
        val startTime: Long = SystemClock.elapsedRealtime()
        // When no Context is available, the elvis branch fails the call with an empty map, and no
        // timing is recorded.
        provideContext(Context::class.java)?.let { context ->
            val paramsWithBasicInfo = getParamsWithBasicInfo(params)
            try {
                callNative(context, paramsWithBasicInfo, object : ICJPayXBridgeCallback {
                    override fun success(successRet: Map<String, Any>) {
                        onSuccess(callback, successRet)
                        monitorJsbResult(startTime, name, params)
                    }

                    override fun fail(ret: Map<String, Any>) {
                        onFailure(callback, CODE_FAIL, "fail", ret)
                        monitorJsbResult(startTime, name, params)
                    }
                })
            } catch (t: Throwable) {
                // Failure payload example: code -1 and msg "exception:" followed by the
                // throwable's toString.
                onFailure(callback, CODE_FAIL, "fail", hashMapOf(
                        "code" to -1,
                        "msg" to StringBuilder().run {
                            append("exception:")
                            append(t)
                        }.toString()
                ))
                logService?.e(
                        "IXPayBaseMethod",
                        Log.getStackTraceString(t)
                )
                monitorJsbResult(startTime, name, params)
            }
        } ?: onFailure(callback, CODE_FAIL, "Context not provided in host", mutableMapOf())
    }

}
