package com.bytedance.caijing.sdk.infra.base.env

import com.bytedance.caijing.sdk.infra.base.api.env.CJHostService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager

/** Actions the SDK asks of its host, through the registered [CJHostService] (none: nothing done). */
object CJHostAction {
    @JvmStatic
    fun stopApmStartUpMonitor() {
        CJServiceManager.getService(CJHostService::class.java)?.stopApmStartUpMonitor()
    }
}
