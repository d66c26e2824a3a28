/*
 * Refreshes the home fragment with the given traffic info on the UI thread, but only logs and
 * skips the refresh while the fragment is being removed.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

class CcmHomeDeleteCertRefreshTask(val fragment: CcmHomeFragment, val info: TrafficBasicInfo) : Runnable {

    override fun run() {
        if (!fragment.isRemoving) {
            fragment.showTrafficInfo("10013", "207", info, false)
            return
        }
        CcmLogger.info("CcmHomeFragment", "页面正在被移除，不刷新首页")
    }
}
