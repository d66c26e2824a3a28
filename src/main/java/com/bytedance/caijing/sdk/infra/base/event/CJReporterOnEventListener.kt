/*
 * The callback CJReporter gives each event to, with its merged params and its time in ms;
 * cjContext is the empty one when the reporter was given null.
 */
package com.bytedance.caijing.sdk.infra.base.event

import com.bytedance.caijing.sdk.infra.base.core.CJContext

/** Gets every event that [CJReporter] reports, once added with [CJReporter.addOnEventListener]. */
interface CJReporterOnEventListener {
    fun onSubmitEvent(cjContext: CJContext, eventName: String, evtParams: Map<String, Any?>, eventTime: Long)
}
