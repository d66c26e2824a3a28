/*
 * Reports one business event: it starts from the logger's common params and lets a param builder,
 * such as the classes in this package, add its fields. It then converts the object to a map and
 * sends it under the event name.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.CJOuterHostInfo
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.bytedance.caijing.sdk.infra.base.event.CJReporter

import org.json.JSONObject

class UploadEventParams(private val logger: CJPaySignOnlyLogger) :
    (String, (JSONObject) -> Unit) -> Unit {
    override fun invoke(eventName: String, doExtra: (JSONObject) -> Unit) {
        val params = logger.buildCommonLogParams()
        // doExtra must run before Json2Map, because the map is built from the object as it is at
        // that point.
        doExtra(params)
        val paramMap = CJPayBasicUtils.Json2Map(
            params
        )
        CJReporter.reportBizEvent(
            CJOuterHostInfo.getCJContext(), eventName,
            paramMap, null, -1L, false
        )
    }
}
