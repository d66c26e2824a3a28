/*
 * Handles a tap on the overdue-repayment button by opening the overdraft URL from the
 * ArrearsShowInfo as a hybrid page, with an ArrearsHybridCallback that only logs the result. When
 * that URL is null it shows a generic network-error toast instead. After either branch it logs a
 * click event with the trip page bridge's source and page origin, the traffic id and the overdraft
 * count.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import android.view.View
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.ArrearsShowInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmHybrid
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmUI
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

/*
 * 欠费还款按钮点击事件监听
 * 逻辑：拉起 hybrid 的方式进行跳转
 */
internal class ArrearsClickListener(private val arrearsInfo: ArrearsShowInfo,
                                    private val manager: HomeCardManager,
                                    private val trafficInfo: EntryTrafficInfo
): View.OnClickListener {
    override fun onClick(view: View?) {
        ViewEventTracker.onViewClick(view)
        val url = arrearsInfo.overdraftUrl
        // A null URL does not stop the click event below from being logged. The toast needs
        // manager.activity, so the manager must still hold a usable activity.
        if (url == null) {
            CcmLogger.e("CcmHomeCardManager", "欠费地址URL为 null")
            CcmUI.showToast(manager.activity, com.bytedance.caijing.sdk.infra.base.impl.R.string.caijing_network_common_error)
        } else {
            CcmHybrid.openUrl(manager.activity, url, ArrearsHybridCallback())
        }

        // This runs after both branches, so a click is logged even when no page was opened. Status
        // is the fixed value 4 here.
        CcmEvent.logEvent("C_ridecode_first_page_overdraft_click",
            hashMapOf<String, Any>(
                "status" to 4,
                "source" to manager.tripPageBridge.source,
                "traffic_id" to trafficInfo.trafficId,
                "page_from" to manager.tripPageBridge.pageFrom,
                "overdraft_num" to arrearsInfo.overdraftNum
            ))
    }
}
