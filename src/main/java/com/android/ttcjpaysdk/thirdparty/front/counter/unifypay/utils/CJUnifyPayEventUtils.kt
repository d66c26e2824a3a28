/*
 * Builds tracking events and hands each one to the callback center's onEvent, which always gets a
 * non-null JSONObject. Page events first pull params from whichever ParamCallback the home page
 * registered last. With no callback set, they carry only the caller's params. trackParams and
 * reportedIds are shared session state that this object holds but does not read.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.bytedance.caijing.sdk.infra.base.api.btm.CJPageFinder
import org.json.JSONObject

/** Sends the unified cashier's tracking events to the host. */
object CJUnifyPayEventUtils {
    @JvmStatic
    fun reportEvent(event: String, params: Map<String, Any?>?) {
        val json = JSONObject()
        // A null map still sends the event, with empty params.
        params?.forEach { (key, value) -> json.safePut(key, value) }
        reportEvent(event, json)
    }

    @JvmStatic
    fun reportEvent(event: String, params: JSONObject?) {
        CJPayCallBackCenter.getInstance().onEvent(event, params ?: JSONObject())
    }

    /** What the cashier page that shows now adds to its events. */
    interface ParamCallback {
        fun getPageFinder(): CJPageFinder?

        fun getExtraParams(): Map<String, String>

        fun getBusinessParams(): JSONObject?
    }

    /** Set by the home page when it is built; its params go with every page event. */
    @JvmStatic
    var paramCallback: ParamCallback? = null

    /** Params the session's web pages read back (cleared when the cashier closes). */
    @JvmStatic
    var trackParams: JSONObject? = null

    /** The one-time events already sent in the session (cleared when the cashier closes). */
    @JvmStatic
    var reportedIds: MutableSet<String>? = null

    /** A page event: the page's business and common params, then [params] over them. */
    @JvmStatic
    @JvmOverloads
    fun onEvent(event: String, params: JSONObject?, withPageParams: Boolean = true) {
        val json = if (withPageParams) getCommonParams(params) else JSONObject()
        // Without page params, the caller's keys are copied into a fresh object, so the JSONObject
        // the caller passed in is not changed.
        if (!withPageParams) params?.let { p -> p.keys().forEach { json.safePut(it, p.opt(it)) } }
        reportEvent(event, json)
    }

    /**
     * Only string values fit here; the map is wrapped as JSON and goes through the path that adds
     * page params.
     */
    @JvmStatic
    fun onEvent(eventName: String, extInfo: Map<String, String>) = onEvent(eventName, JSONObject(extInfo as Map<*, *>))

    /** The page's business and common params with [extra] over them. */
    @JvmStatic
    fun getCommonParams(extra: JSONObject?): JSONObject {
        // Order sets precedence because later puts overwrite earlier ones: if the business params
        // hold a=0 and extra holds a=1, the event carries a=1.
        val json = JSONObject()
        paramCallback?.getBusinessParams()?.let { biz -> biz.keys().forEach { json.safePut(it, biz.opt(it)) } }
        paramCallback?.getExtraParams()?.forEach { (key, value) -> json.safePut(key, value) }
        extra?.keys()?.forEach { json.safePut(it, extra.opt(it)) }
        return json
    }

    /** The trade's status as the exit event reports it. */
    @JvmStatic
    fun getTradeStatus(status: Int): String = status.toString()

    /** [trackInfo] with the page's business params added, as the cashier keeps it for its web pages. */
    @JvmStatic
    fun fillCashierStorageBaseInfo(trackInfo: JSONObject): JSONObject = getCommonParams(trackInfo)
}
