/*
 * Builds the risk-control parameters for one request. createRiskControlInfo fills in source, scene
 * and extras and stamps the time of creation.
 */
package com.android.ttcjpaysdk.base.ui.data

import com.android.ttcjpaysdk.base.json.CJPayObject

/** The client's risk-control parameters for one request: who asks, at which step, with which extras. */
class CJPayRiskControlInfo : CJPayObject {
    var source: String = ""
    var scene: String = ""
    var extra: Map<String, String>? = null
    var timestamp: Long = 0
}

fun createRiskControlInfo(source: String, scene: String, extra: Map<String, String>?): CJPayRiskControlInfo =
    CJPayRiskControlInfo().also {
        it.source = source
        it.scene = scene
        it.extra = extra
        // Wall-clock milliseconds since the epoch, taken when the object is built.
        it.timestamp = System.currentTimeMillis()
    }
