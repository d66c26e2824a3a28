/*
 * Adds the card schema and the URL inside it to every report, and emits the card's load start and
 * load finish events.
 */
package com.bytedance.caijing.sdk.biz.trip.base.hybrid

import com.android.ttcjpaysdk.ktextension.getQueryParameter
import com.android.ttcjpaysdk.ktextension.host
import com.android.ttcjpaysdk.ktextension.path
import com.bytedance.caijing.sdk.biz.trip.base.BaseTripLogger
import com.bytedance.caijing.sdk.biz.trip.base.IReportParams

open class BaseTripHybridLogger : BaseTripLogger() {

    private var schema = ""

    override fun getCommonParams(): MutableMap<String, Any?> {
        return super.getCommonParams().apply {
            put("schema", schema)
            // The URL is the schema's "url" query parameter, falling back to "surl"; when neither
            // exists, url, url_host and url_path are all null.
            val url = schema.getQueryParameter("url") ?: schema.getQueryParameter("surl")
            put("url", url)
            put("url_host", url?.host())
            put("url_path", url?.path())
        }
    }

    fun logLoadStart(schema: String) {
        this.schema = schema
        onEvent("trip_card_load_start_event")
    }

    /**
     * Both aliases record the schema and emit the same start event.
     */
    fun logInitView(schema: String) = logLoadStart(schema)

    fun reportImp(schema: String) = logLoadStart(schema)

    fun logLoadFinish(session: BaseTripHybridSession, vararg params: IReportParams) {
        onEvent("trip_card_load_finish_event",
            LinkedHashMap<String, Any>().apply {
                session.getReportParams()?.let { putAll(it) }
                // Needs at least one params argument; only the first is read, and its keys
                // override the session's.
                params[0].getReportParams()?.let { putAll(it) }
            })
    }

    companion object
}
