/*
 * Trip logger holding a thread-safe first-enter flag that starts as true.
 */
package com.android.ttcjpaysdk.trip.bizpage.trip.logger

import com.android.ttcjpaysdk.trip.base.BaseTripLogger
import java.util.concurrent.atomic.AtomicBoolean

class TripPageLogger : BaseTripLogger() {
    var isFirstEnter = AtomicBoolean(true)

    companion object
}
