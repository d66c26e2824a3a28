/*
 * Turns a bare event name into a bridge trackEvent call carrying the page context.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.event

import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.data.interfaces.IHomeDataRepository

/** Reports the ride-code page's events through the container, with the page's city, scene and traffic. */
class CcmEventClient(private val dataRepository: IHomeDataRepository) {
    fun report(eventName: String) {
        // The repository properties are read at each call, so the context string follows the
        // current traffic, e.g. "city=110100;scene=s1;traffic=t1".
        dataRepository.bridge.trackEvent(
            eventName, "", "event", "city=${dataRepository.cityCode};scene=${dataRepository.bizScene};" +
                "traffic=${dataRepository.trafficId}", "event", null, null, false
        )
    }
}
