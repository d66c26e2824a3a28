/*
 * Forwards each event submitted to this reporter listener, as name and parameters, to the Pitaya
 * service; the CJContext and eventTime are not passed on.
 */
package com.android.ttcjpaysdk.clientdecision

import com.bytedance.caijing.sdk.infra.base.api.pitaya.PitayaService
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.event.CJReporterOnEventListener
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

class CJPayPitayaEventListener : CJReporterOnEventListener {
    /**
     * 将上报的事件转发给pitaya service
     */
    override fun onSubmitEvent(cjContext: CJContext, eventName: String, evtParams: Map<String, Any?>, eventTime: Long) {
        // Exceptions are logged and swallowed so a Pitaya failure does not propagate into the
        // reporting caller; with no registered service nothing happens.
        try {
            val service = CJServiceManager.getService(PitayaService::class.java)
            service?.onSubmitEvent(eventName, evtParams)
        } catch (e: Exception) {
            CJLogger.e("CJPi", "onSubmitEvent", e)
        }
    }
}
