/*
 * Base for trip hybrid pages that answer calls from the card's JS bridge. onPreInit registers the
 * page as the ITripJsbHandler in its context, and handleJsb replies to each call through output
 * with a code and a message. Only a load_finish event ends the load timing that the subclass
 * started in session, and it reports that timing through the logger.
 */
package com.bytedance.caijing.sdk.biz.trip.base.hybrid

import android.content.Context
import com.android.ttcjpaysdk.base.framework.container.CJPayStdPageView
import com.android.ttcjpaysdk.base.framework.container.base.StdBasePresenter
import com.android.ttcjpaysdk.base.framework.container.base.StdModel
import com.android.ttcjpaysdk.base.framework.container.base.StdView
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.toMap
import com.bytedance.caijing.sdk.biz.trip.base.IReportParams
import com.bytedance.caijing.sdk.infra.base.api.trip.ITripJsbHandler
import org.json.JSONObject

abstract class BaseTripHybridCard<P, L> : CJPayStdPageView<P, L>, ITripJsbHandler where P : StdBasePresenter<out StdModel, *>, L : BaseTripHybridLogger {
    constructor(context: Context, v: CJPayStdPageView<*, *>?) : super(context, v)

    /**
     * Shared timing record: subclasses set loadStartTime, handleJsb sets the finish fields, and
     * the logger reads it.
     */
    val session = BaseTripHybridSession()

    final override fun onPreInit() {
        super.onPreInit()
        putCtx(ITripJsbHandler::class.java, this)
    }

    /**
     * Every branch calls output exactly once. For example,
     * {"action":"publishEvent","params":{"eventName":"load_finish","eventParams":{"trip_ready_timestamp":123}}}
     * sets tripReadyTimestamp to 123 and replies with code "0" and "success". Any other action or
     * event name, or missing params, replies with code "-1" and the reason.
     */
    final override fun handleJsb(context: Context?, input: JSONObject, output: (JSONObject) -> Unit) {
        when (input.optString("action", "")) {
            "publishEvent" -> {
                val params = input.optJSONObject("params")
                if (params != null) {
                    val eventName = params.optString("eventName", "")
                    val eventParams = params.optJSONObject("eventParams") ?: JSONObject()
                    when (eventName) {
                        "load_finish" -> {
                            session.loadFinishTime = System.currentTimeMillis()
                            // Defaults to 0 when the page sends no such field.
                            session.tripReadyTimestamp = eventParams.optLong("trip_ready_timestamp", 0L)
                            // The event params become the second report map, so their keys
                            // override session keys with the same name.
                            logger?.logLoadFinish(session, object : IReportParams {
                                override fun getReportParams(): Map<String, Any>? = eventParams.toMap().toMutableMap()
                            })
                            output.invoke(
                                JSONObject().apply {
                                    safePut("code", "0")
                                    safePut("msg", "success")
                                }
                            )
                        }
                        else -> {
                            output.invoke(JSONObject().apply {
                                safePut("code", "-1")
                                safePut("msg", "can not process eventName: $eventName")
                            })
                        }
                    }
                } else {
                    output.invoke(JSONObject().apply {
                        safePut("code", "-1")
                        safePut("msg", "params is null")
                    })
                }
            }
            else -> {
                output.invoke(JSONObject().apply {
                    safePut("code", "-1")
                    safePut("msg", "can not process action: ${input.optString("action")}")
                })
            }
        }
    }

    abstract fun getSchema(): String
}
