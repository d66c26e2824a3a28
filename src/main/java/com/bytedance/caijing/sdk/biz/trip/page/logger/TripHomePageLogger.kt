/*
 * Reports a back-click event that carries the page name, the back type and the time spent on the
 * page.
 */
package com.bytedance.caijing.sdk.biz.trip.page.logger

import com.android.ttcjpaysdk.base.framework.container.lifecycle.IStdUiLifecycle
import com.android.ttcjpaysdk.base.ktextension.tf
import com.bytedance.caijing.sdk.biz.trip.base.BaseTripLogger

class TripHomePageLogger : BaseTripLogger() {

    companion object {
    }

    /**
     * -1 marks no start time, and the caller must set it; until then stay_time is 0, otherwise for
     * example 4500 minus 1000 gives 3500 ms.
     */
    var pageStartTime = -1L

    fun reportBackClick(curPageName: String, backType: IStdUiLifecycle.BackType) {
        onEvent(
            "wallet_page_back_click",
            mutableMapOf(
                "page_name" to curPageName,
                "stay_time" to (pageStartTime > 0L).tf(System.currentTimeMillis() - pageStartTime, 0L),
                "back_type" to backType.type
            )
        )
    }
}
