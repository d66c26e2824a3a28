// Stands in for route_monitor's ViewEventTracker (the host's page-route monitor, which records view
// clicks). There is no route monitor here, so a click is not recorded.
package com.ss.android.ugc.route_monitor.impl

import android.view.View

object ViewEventTracker {
    @JvmStatic
    fun onViewClick(view: View?) {
    }
}
