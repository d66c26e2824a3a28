/*
 * Keep-dialog configuration for the ultra full-screen counter, built on the shared base config
 * with the third argument fixed to false. Whether to show the dialog, and which dialog type to
 * use, are decided from the counter's live state and the host service, not from the retain info
 * that is passed in.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra

import com.android.ttcjpaysdk.base.CJOuterHostInfo
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayHostService
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.CJPayKeepDialogConfig
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.RetainInfoV2Config
import com.android.ttcjpaysdk.base.ui.data.RetainInfo
import com.bytedance.caijing.sdk.infra.base.event.CJReporter

class UltraKeepDialogConfig(
    private val ultra: CJPayOFullScreenWrapperUltra,
    merchantId: String,
    retainInfo: RetainInfo,
    retainInfoV2Config: RetainInfoV2Config
) : CJPayKeepDialogConfig(
    merchantId,
    retainInfo,
    false,
    retainInfoV2Config = retainInfoV2Config
) {

    /**
     * Shows only when a pay method is selected and it carries a non-empty used-voucher map; a null
     * tuple or a null map both give false.
     */
    override fun shouldShowKeepDialog(): Boolean {
        val methodTuple = ultra.state.payMethodTuple ?: return false
        val usedVoucherMsgInfoMap = methodTuple.usedVoucherMsgInfoMap ?: return false
        return usedVoucherMsgInfoMap.isNotEmpty()
    }

    override fun getKeepDialogType(): Int {
        // Report whether the live plugin is ready, then pick the dialog type from it
        val hostService = CJPayServiceManager.getInstance().getIService(ICJPayHostService::class.java)
        val livePluginAvailable = if (hostService != null && hostService.isLivePluginAvailable()) 1 else 0
        CJReporter.reportBizEvent(
            CJOuterHostInfo.getCJContext(),
            "wallet_sdk_webcast_lynx_ready_status",
            mutableMapOf(
                "cj_source" to "outer_pay",
                "scene" to "home_page_priority_retain",
                "ready" to livePluginAvailable
            )
        )
        // Returns 5 when the host reports the live plugin as available, otherwise 6, including
        // when no host service is registered.
        if (livePluginAvailable != 0) {
            return 5
        }
        return 6
    }
}
