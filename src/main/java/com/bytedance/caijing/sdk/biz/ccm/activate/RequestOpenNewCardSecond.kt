/*
 * Listens for activation status events and marks the fragment's status view as opened when one
 * matches. Every event is logged first, but only a TRAFFIC_SUCCESS event for the trafficId given
 * at construction and for the current host user changes the view. The view is looked up inside the
 * posted block, so the status view present when the block runs is the one updated.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.activate.model.ActivateStatusEvent
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.infra.base.account.CJAccount
import com.bytedance.caijing.sdk.infra.base.task.CJPool

/**
 * Reacts to activation progress pushes for a single trafficId.
 */
class RequestOpenNewCardSecond(
    private val trafficId: String,
    activity: CcmActivateFragment
) : (ActivateStatusEvent) -> Unit {
    /**
     * Kept as a field so the posted UI block reads the fragment's current activateStatusView when
     * it runs, not when the event arrived.
     */
    private val fragment = activity
    
    override fun invoke(event: ActivateStatusEvent) {
        CcmLogger.info(TAG, "收到开通进度消息：$event")
        // Only TRAFFIC_SUCCESS for this trafficId updates the view. Other statuses are ignored.
        if (event.trafficId == trafficId && event.currStatus == "TRAFFIC_SUCCESS") {
            // A null current user never matches the event uid.
            if (event.uid == CJAccount.getCurrentHostUserInfo()?.userId) {
                // invoke may run off the UI thread, so view updates are posted. Nothing happens if
                // the status view is null.
                CJPool.runOnUIThread { 
                    fragment.activateStatusView?.apply {
                        // The activate row becomes "success" with a formatted resource filled with
                        // the view's trafficName. The after-pay row goes through
                        // StatusItem.setText, so only its text changes and it keeps whatever
                        // status it had.
                        activateItem.setSuccessText(context.getString(1174929677, trafficName))
                        afterPayItem.setText(context.getString(1174929616))
                    }
                }
            }
        }
    }
    
    companion object {
        /**
         * This is the same tag the other activate callbacks log under, so their lines group
         * together.
         */
        private const val TAG = "CcmActivateFragment"
    }
}
