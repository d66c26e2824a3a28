/*
 * A single instance forwards exception reports to CJReporter.reportException with no throwable, so
 * the stack of each report is "".
 */
package com.bytedance.caijing.sdk.infra.base.event

import com.bytedance.caijing.sdk.infra.base.core.CJContext

class CJPayExceptionMonitor private constructor() {
    fun monitorBDPayException(context: CJContext?, name: String, level: Int, msg: String) =
        CJReporter.reportException(context, name, level, msg)

    companion object {
        @JvmStatic
        val instance = CJPayExceptionMonitor()
    }
}
