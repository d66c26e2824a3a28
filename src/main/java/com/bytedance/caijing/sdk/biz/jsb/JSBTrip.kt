/*
 * Handles the trip JS bridge call along two paths. The "performance" action builds a
 * TripPerformanceContext and parses a TripPrefetchModel with the companion parser. It then starts
 * a prefetch and replies with the trip process id. Any other action forwards the request JSON to
 * the ITripJsbHandler from the context provider and copies its code and msg. Non-prefetch runs are
 * timed, logged and reported as cjpay_run_catch_result, and failures answer -999 through onFatal.
 * When a trip service and a non-blank container schema exist, the whole logic is passed to
 * blockJSBInvoke instead of running in place.
 */
package com.bytedance.caijing.sdk.biz.jsb

import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.ktextension.CJResult
import com.android.ttcjpaysdk.base.ktextension.ICJTag
import com.android.ttcjpaysdk.base.ktextension.i
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.ktextension.appendQueryParameter
import com.bytedance.caijing.sdk.biz.jsb.gen.AbsJsbTrip
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.api.container.jsbDependency.IContainerContext
import com.bytedance.caijing.sdk.infra.base.api.trip.ICJTripService
import com.bytedance.caijing.sdk.infra.base.api.trip.ITripJsbHandler
import com.bytedance.caijing.sdk.infra.base.api.trip.TripPerformanceContext
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.AMapPreRenderModel
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.PrefetchTask
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.TripPrefetchModel
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.core.di.getCJService
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.bytex.pthread.base.convergence.hook.ThreadMethodProxy
import org.json.JSONObject
import java.util.UUID

class JSBTrip : AbsJsbTrip() {

    companion object {

        /**
         * Returns null only for null JSON. The schema comes from optString, so a missing key gives
         * an empty schema, and the task list and pre-render model stay unset unless their keys are
         * present.
         */
        fun parseTripPrefetchModel(tripProcessId: String, json: JSONObject?): TripPrefetchModel? {
            if (json == null) {
                return null
            }
            val schema = json.optString("schema")
            val model = TripPrefetchModel(schema)
            val perfomaceTasks = json.optJSONArray("perfomacne_tasks")
            if (perfomaceTasks != null) {
                var performanceTasks: ArrayList<String>? = null

                try {
                    performanceTasks = ArrayList<String>().apply {
                        // Non-string entries are skipped, so ["a", 3] keeps only "a".
                        for (i in 0 until perfomaceTasks.length()) {
                            val item = perfomaceTasks.opt(i)
                            if (item is String) {
                                add(item)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The list is null here only when collecting names threw; prefetchTask is then
                // left unset.
                if (performanceTasks != null) {
                    val preFetchTasks = ArrayList<PrefetchTask>().apply {
                        performanceTasks?.forEach { taskName ->
                            val task = PrefetchTask.mapTask(taskName)
                            if (task != null) {
                                add(task)
                            }
                        }
                    }

                    model.prefetchTask = preFetchTasks
                }
            }


            val aMapPreRenderModel = json.optJSONObject("amap_pre_render_model")
            if (aMapPreRenderModel != null) {
                val preRenderSchema = aMapPreRenderModel.optString("pre_render_schema")
                // Appends trip_process_id, is_prerender=1 and bid=cjpay, so the pre-render page
                // carries the same process id that is returned to the page.
                val schemaWithParams = preRenderSchema.appendQueryParameter(true) {
                    mapOf(
                        "trip_process_id" to tripProcessId,
                        "is_prerender" to "1",
                        "bid" to "cjpay"
                    )
                }


                model.aMapPreRenderModel = AMapPreRenderModel(schemaWithParams)

                // Defaults to 60 * 1000 = 60000 when absent, and 0 or below is ignored. For
                // example, cache_time 0 leaves the model's own value.
                val cacheTime = aMapPreRenderModel.optLong("cache_time", 60 * 1000L)
                if (cacheTime > 0) {
                    model.aMapPreRenderModel?.cacheTime = cacheTime
                }
            }

            return model
        }
    }

    /**
     * Returns null for every input; realHandle reads TripInput directly.
     */
    override fun parseParams(input: IJSBParams): Map<*, *>? {
        return null
    }

    override fun realHandle(context: Context, params: IJSBParams, output: JSBBaseOutput) {
        // These casts sit outside runCatching, so an input that is not TripInput or an output that
        // is not TripOutput throws before any -999 reply is sent.
        val jsbParams = params as TripInput
        val jsbOutput = output as TripOutput
        val containerService = getDependency(IContainerContext::class.java)
        val schema = containerService?.schema

        val jsbRealLogic: () -> Unit = jsbRealLogic@{
            // Falls back to "runCatching" when no usable name is set
            val isTag = this is ICJTag
            val tag = (if (isTag) name else null)?.takeIf { it.isNotBlank() } ?: "runCatching"
            val logTag = tag.ifBlank {
                (if (isTag) name else null)?.takeIf { it.isNotBlank() } ?: "runCatching"
            }
            // Five frames go to the success log and the reported trace, and ten go only to the
            // debug log.
            val stackInfo = ThreadMethodProxy.currentThread().stackTrace.take(5).joinToString("\n ")
            val debugStackInfo = ThreadMethodProxy.currentThread().stackTrace.take(10).joinToString("\n ")
            CJLogger.d(logTag, "Debug\n $debugStackInfo")
            val startTime = System.currentTimeMillis()
            val result = runCatching {
                val requestParams: JSONObject = paramsJson ?: JSONObject()
                if ("performance" == jsbParams.action) {
                    val tripProcessId = jsbParams.params.optString("trip_process_id")
                    val cacheTime = jsbParams.params.optLong("cache_time", 60 * 1000L)
                    // A blank or missing trip_process_id gets a random UUID, which is echoed back
                    // in data.trip_process_id.
                    val tripContext = if (tripProcessId.isNotBlank()) {
                        TripPerformanceContext(tripProcessId)
                    } else {
                        TripPerformanceContext(UUID.randomUUID().toString())
                    }
                    if (cacheTime > 0) {
                        tripContext.cacheTime = cacheTime
                    }

                    val trPerformanceHelper =
                        getCJService(ICJTripService::class.java)?.getTripPerformanceHelper(tripContext)
                    // Passing tripContext.processId rather than the raw param makes a generated
                    // UUID reach the pre-render query string too.
                    val prefetchModel = parseTripPrefetchModel(tripContext.processId, jsbParams.params)

                    // If the service or its helper is missing, no prefetch runs, but the page
                    // still gets code 0.
                    trPerformanceHelper?.prefetchTrip(context, prefetchModel)

                    jsbOutput.code = "0"
                    jsbOutput.msg = "success"
                    jsbOutput.data = JSONObject().apply {
                        safePut("trip_process_id", tripContext.processId)
                    }
                    jsbOutput.onSuccess()
                    // The prefetch path ends here, without logging or reporting the run result
                    return@jsbRealLogic
                }

                // If any link in this chain is null, nothing is written to jsbOutput here, and the
                // block still counts as a success.
                getDependency(ICJContextProvider::class.java)?.getCtx(ITripJsbHandler::class.java)?.handleJsb(
                    context, requestParams
                ) {
                    i("result: $it")
                    jsbOutput.code = it.optString("code")
                    jsbOutput.msg = it.optString("msg")
                    jsbOutput.onSuccess()
                }
            }

            // isSuccess is true only when the block finished without throwing.
            var isSuccess: Boolean
            val value: Unit?
            if (result.isSuccess) {
                CJLogger.i(logTag, "onSuccess\n $stackInfo")
                value = result.getOrNull()
                isSuccess = true
            } else {
                value = null
                isSuccess = false
            }
            val error = result.exceptionOrNull()
            if (error != null) {
                CJLogger.e(logTag, "onFailure", error)
                isSuccess = false
            }

            val duration = System.currentTimeMillis() - startTime
            CJLogger.i(logTag, "is_success: $isSuccess, duration: $duration")

            // This local context shadows the Context parameter from here on.
            val context = CJContext.create(
                tag,
                "",
                "",
                HashMap<String, Any>()
            )

            // Reports one event per non-prefetch run. The error message is empty on success, and
            // duration is in milliseconds.
            CJReporter.reportEvent(
                context,
                "cjpay_run_catch_result",
                mapOf(
                    "tag" to tag,
                    "is_success" to isSuccess.tf("1", "0"),
                    "error_msg" to (error?.message ?: ""),
                    "trace" to stackInfo,
                    "duration" to duration
                ),
                null,
                -1L,
                true
            )

            val cjResult = CJResult(value, isSuccess, error)
            // On failure the page gets code -999 and the exception message, where a null message
            // becomes the text "null" through string templating. onFatal is called instead of
            // onSuccess.
            if (!cjResult.result) {
                val throwable = cjResult.throwable ?: Throwable()
                i("error_msg: ${throwable.message}")
                jsbOutput.code = "-999"
                jsbOutput.msg = "${throwable.message}"
                jsbOutput.onFatal("", null)
            }
        }

        val tripService = getCJService(ICJTripService::class.java)
        // The logic goes to blockJSBInvoke along with a callback that stores whatever provider it
        // receives as the ICJContextProvider dependency. Without a service or schema, the logic
        // runs right away.
        if (tripService != null && schema != null && schema.isNotBlank()) {
            tripService.blockJSBInvoke(
                schema, getDependency(ICJContextProvider::class.java),
                jsbRealLogic,
                { provider -> putDependency(ICJContextProvider::class.java, provider) }
            )
            return
        }
        jsbRealLogic()
    }
}
