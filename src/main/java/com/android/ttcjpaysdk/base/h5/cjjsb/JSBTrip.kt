/*
 * Routes the trip bridge call to a trip handler found through the context provider, passing the
 * raw JSON params and copying the handler's code and msg into the output before calling onSuccess.
 * The whole call runs inside runCatching, is timed, logged with a short stack snippet and reported
 * as a monitor event. A thrown exception instead becomes code "-999" with onFailed.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb

import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.absJSB.AbsJsbTrip
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.ktextension.i
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.trip.base.ITripJsbHandler
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.bytex.pthread.base.convergence.hook.ThreadMethodProxy
import org.json.JSONObject

class JSBTrip : AbsJsbTrip() {
    /**
     * Always returns null; realHandle takes its data from rawParams, not from this map.
     */
    override fun inputToMap(input: IJSBParams): Map<Any, Any>? {
        return null
    }

    override fun realHandle(context: Context?, input: IJSBParams, output: AbsJsbTrip.TripOutput) {
        val outputTrip = output

        // A blank or missing tag falls back to "runCatching"
        val reportTag = CJTag()?.let { if (it.isBlank()) "runCatching" else it } ?: "runCatching"
        val tripTag = if (reportTag.isBlank()) {
            CJTag()?.let { if (it.isBlank()) "runCatching" else it } ?: "runCatching"
        } else {
            reportTag
        }
        // Frames are captured before the handler runs: the first five go into the success log and
        // the report, the first ten into the debug log.
        val traceTake5 = ThreadMethodProxy.currentThread().stackTrace.take(5).joinToString("\n ")
        val traceTake10 = ThreadMethodProxy.currentThread().stackTrace.take(10).joinToString("\n ")
        CJLogger.d(tripTag, "Debug\n $traceTake10")
        val startTime = System.currentTimeMillis()
        val result = runCatching {
            // A null rawParams is sent as an empty JSON object, so the handler is still called.
            val action = rawParams ?: JSONObject()
            // If the provider or handler lookup yields null, the chain stops and runCatching still
            // counts a success, and the output gets neither onSuccess nor onFailed.
            getProvider(ICJContextProvider::class.java)?.getCtx(ITripJsbHandler::class.java)?.handle(
                context,
                action
            ) {
                i("result: $it")
                // optString returns an empty string for a missing key, so a result without code or
                // msg still reaches onSuccess with blanks.
                val code = it.optString("code")
                outputTrip.code = code
                val msg = it.optString("msg")
                outputTrip.msg = msg
                outputTrip.onSuccess()
            }
        }.onSuccess {
            CJLogger.i(tripTag, "onSuccess\n $traceTake5")
        }.onFailure {
            CJLogger.e(tripTag, "onFailure", it)
        }
        // Covers the lookup and the handle call, including the time until any exception.
        val duration = System.currentTimeMillis() - startTime
        val isSuccess = result.isSuccess
        CJLogger.i(tripTag, "is_success: $isSuccess, duration: $duration")
        CJReporter.reportMonitorEvent(
            CJContext.create(reportTag, "", "", HashMap()),
            "cjpay_run_catch_result",
            mapOf(
                "tag" to reportTag,
                "is_success" to isSuccess.tf("1", "0"),
                "error_msg" to (result.exceptionOrNull()?.message ?: ""),
                "trace" to traceTake5,
                "duration" to duration,
            ),
        )
        // Only a thrown exception reaches here; message.toString() turns a null message into the
        // text "null", so such an exception gives code "-999" and msg "null".
        result.exceptionOrNull()
            ?.apply {
                val msg = message.toString()
                i("error_msg: $msg")
                outputTrip.code = "-999"
                outputTrip.msg = msg
                outputTrip.onFailed()
            }
    }
}
