package com.android.ttcjpaysdk.bdpay.counter.outer.utils

import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayHostService

/** Lynx helpers of the outer pay pages. */
object CJPayOuterLynxUtils {

    /** Lynx pages can open only when the host says its live plugin is there; no host service means no. */
    @JvmStatic
    fun isLynxAvailable(): Boolean =
        CJPayServiceManager.getInstance().getIService(ICJPayHostService::class.java)?.isLivePluginAvailable() ?: false
}
