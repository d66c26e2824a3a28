/*
 * Posts a token verification request as JSON to the codecore.v1.validate endpoint and passes the
 * result to a common callback, with Gson parsing the body into the class the caller gives. The
 * timeout variant wraps that call. It starts a one-shot timer that cancels the request and reports
 * a timeout. A shared guard makes sure the caller gets the finish notice only once, whether the
 * network or the timer ends first.
 */
package com.bytedance.ttcjpaysdk.code.common.network

import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.network.ICJPayRequest
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify.VerifyTokenReqBean
import com.bytedance.ttcjpaysdk.code.common.util.GsonUtil
import com.ss.android.ugc.bytex.pthread.base.proxy.PthreadTimer

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

object CommonNetworkManager {

    fun postVerifyToken(
        reqBean: VerifyTokenReqBean,
        classOfT: Class<*>,
        callback: ICommonNetworkCallback<Any>
    ): ICJPayRequest {
        val requestJson = reqBean.LIZ()

        val url = CJPayParamsUtils.getHttpUrl(
            "codecore.v1.validate",
            CJPayParamsUtils.HostAPI.BDPAY
        )!!

        return CJPayNetworkManager.postJson(
            url,
            null,
            CJPayParamsUtils.getNetHeaderData(url, "", null),
            requestJson.toString(),
            true,
            object : ICJPayCallback {
                override fun onResponse(jsonObject: JSONObject?) {
                    // classOfT decides what Gson builds, and the result is cast to BaseRespBean,
                    // so it must name that type or a subtype.
                    val response = GsonUtil.LIZ(classOfT, jsonObject?.toString()) as BaseRespBean?
                    callback.onFinish()
                    callback.onResponse(response)
                }

                override fun onFailure(jsonObject: JSONObject?) {
                    callback.onFinish()
                    // Every failure is reported with the fixed code 100000 and the raw failure
                    // JSON in the message, then logged.
                    callback.onFailure(
                        ErrorInfo(
                            "100000",
                            "error: $jsonObject"
                        )
                    )
                    CJLogger.e("CommonNetworkManager", "请求失败: ${jsonObject?.toString()}")
                }
            }
        )
    }

    fun postVerifyTokenWithTimeout(
        reqBean: VerifyTokenReqBean,
        classOfT: Class<*>,
        callback: VerifyTokenNetworkCallback
    ): ICJPayRequest {
        var timeoutTimer: Timer? = null

        // Shared once-only guard around callback.onFinish for both the network path and the timer
        // path; getAndSet lets the first caller through and turns later calls into no-ops.
        val onFinish = AtomicBoolean(false).let { finishFlag ->
            {
                if (!finishFlag.getAndSet(true)) {
                    callback.onFinish()
                }
            }
        }

        val originCallback = object : ICommonNetworkCallback<Any> {
            override fun onFinish() {
                // Cancelling the timer here stops the timeout task when the network answers first.
                timeoutTimer?.cancel()
                onFinish.invoke()
            }

            override fun onResponse(response: BaseRespBean?) {
                callback.onResponse(response)
            }

            override fun onFailure(error: ErrorInfo) {
                callback.onFailure(error)
            }
        }

        val request = CommonNetworkManager.postVerifyToken(
            reqBean,
            classOfT,
            originCallback
        )

        // Used as the delay in milliseconds for Timer.schedule.
        val timeout = reqBean.timeout

        // Cancels the request and reports a timeout once the delay has passed
        val timeoutRunnable = object : Runnable {
            override fun run() {
                // If the network already finished, this guarded call does nothing, but
                // cancellation and onTimeOut still run; VerifyTokenNetworkCallback drops that late
                // timeout through its own flag.
                onFinish.invoke()
                request.cancel()
                callback.onTimeOut()
            }
        }

        // The timer is created after the request is posted, and its task cancels the timer after
        // running once so the timer thread ends.
        timeoutTimer = PthreadTimer("/util/TimeUse").apply {
            val timer = this
            schedule(
                object : TimerTask() {
                    override fun run() {
                        timeoutRunnable.run()
                        timer.cancel()
                    }
                },
                timeout
            )
        }

        return request
    }
}
