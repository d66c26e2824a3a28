/*
 * Checks whether a delete-all-cert push concerns the traffic currently shown on the home page, and
 * if so posts a refresh to the UI thread.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.push.QrCodePushEvent
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import kotlin.jvm.internal.Lambda

class CcmHomeDeleteCertAction(val fragment: CcmHomeFragment, val event: QrCodePushEvent) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        val info = fragment.cardManager.getTrafficBasicInfo()
        if (info != null) {
            // If the push's trafficIds lack the current id, only an info log is written and
            // nothing refreshes.
            if (event.trafficIds.contains(info.trafficId)) {
                CJPool.runOnUIThread(CcmHomeDeleteCertRefreshTask(fragment, info))
            } else {
                CcmLogger.info("CcmHomeFragment", "业主比对失败，不刷新首页")
            }
        } else {
            // Null info is logged as an error and no refresh happens.
            CcmLogger.error("CcmHomeFragment", "获取当前业主信息失败，不符合预期")
        }
    }
}
