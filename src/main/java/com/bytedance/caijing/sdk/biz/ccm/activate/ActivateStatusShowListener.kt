/*
 * Reports one impression event each time the dialog is shown. The event holds the fragment's
 * source and page origin, plus the traffic id and activity type fixed when the listener is built.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import android.content.DialogInterface

import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent

class ActivateStatusShowListener(
    private val fragment: CcmActivateFragment,
    private val trafficId: String,
    private val activityType: String
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        CcmEvent.report(
            "C_ridecode_open_process_imp", hashMapOf<String, Any>(
                "source" to fragment.source,
                "traffic_id" to trafficId,
                "page_from" to fragment.pageFrom,
                "check_type" to fragment.getActivityTypeText(activityType)
            )
        )
    }
}
