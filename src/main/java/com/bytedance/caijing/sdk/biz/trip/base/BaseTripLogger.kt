/*
 * Builds the parameter map of each trip event and hands it to CJReporter. Params come first from
 * the ILoggerDepend found in the page context, then from each depend in loggerDepends, then from
 * addCommonParams, and last from the event itself. A later source overwrites an earlier one on the
 * same key.
 */
package com.bytedance.caijing.sdk.biz.trip.base

import com.android.ttcjpaysdk.base.framework.container.base.StdBaseLogger
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.depend.IBaseCtxDepend
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import org.json.JSONObject

/**
 * Logger of the trip pages: every event carries the common params of the page's [ILoggerDepend]
 * (found in the page context), of the depends added to [loggerDepends], and those added here.
 */
open class BaseTripLogger : StdBaseLogger() {

    /** What a page gives its loggers: the event context and the params every event carries. */
    interface ILoggerDepend : IBaseCtxDepend {
        fun getCJContext(): CJContext?
        fun getCommonParams(): Map<String, Any?>
    }

    /**
     * Read on every event, in list order, after the page context's depend, so a depend added later
     * wins on clashing keys.
     */
    val loggerDepends = ArrayList<ILoggerDepend>()

    private val extraParams = LinkedHashMap<String, Any?>()

    private var ownContext: CJContext? = null

    /** The context set here, else the first one a depend gives. */
    val cjContext: CJContext?
        get() = ownContext ?: depends().firstNotNullOfOrNull { it.getCJContext() }

    fun setCJContext(context: CJContext?) {
        ownContext = context
    }

    fun addCommonParams(params: JSONObject) {
        params.keys().forEach { extraParams[it] = params.opt(it) }
    }

    fun addCommonParams(params: Map<String, Any?>) {
        extraParams.putAll(params)
    }

    private fun depends(): List<ILoggerDepend> =
        listOfNotNull(contextProvider?.getCtx(ILoggerDepend::class.java)) + loggerDepends

    /**
     * Builds a new map on each call, so onEvent can add its params without touching the logger's
     * stored params.
     */
    open fun getCommonParams(): MutableMap<String, Any?> = LinkedHashMap<String, Any?>().apply {
        depends().forEach { putAll(it.getCommonParams()) }
        putAll(extraParams)
    }

    @JvmOverloads
    fun onEvent(event: String, params: Map<String, Any?>? = null) {
        // When neither this logger nor any depend has a context, a new one is made for each event.
        val context = cjContext ?: CJContext.create("trip", "", "", HashMap())
        val all = getCommonParams().apply { params?.let { putAll(it) } }
        CJReporter.reportEvent(context, event, all, null, -1L, false)
    }
}
