/*
 * Keeps one process-wide timestamp: onHomePageCreated stamps it with elapsed realtime, and other
 * code can only read it because the setter is private.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils

import android.os.SystemClock

/** State the unified cashier's parts share for the home page that shows now. */
object CJUnifyPayCommonUtils {
    /** When the current home page was built (elapsed realtime); 0 before the first one. */
    @JvmStatic
    var homePageCreateTime: Long = 0L
        private set

    @JvmStatic
    fun onHomePageCreated() {
        homePageCreateTime = SystemClock.elapsedRealtime()
    }
}
