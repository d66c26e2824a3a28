/*
 * Reports events through CJReporter after turning every key into a string and adding the module's
 * biz_scene.
 */
package com.bytedance.ttcjpaysdk.code.fkm.event

import com.bytedance.caijing.sdk.infra.base.event.CJReporter

/** The pay-code module's events, with the module's common param. */
object CJFkmEventUtils {
    @JvmStatic
    fun logEvent(event: String, params: Map<Any, Any>) {
        val all = HashMap<String, Any?>()
        params.forEach { (key, value) -> all[key.toString()] = value }
        // Set after the caller's params are copied, so a caller's own biz_scene is always
        // overwritten with "fkm".
        all["biz_scene"] = "fkm"
        CJReporter.reportEvent(null, event, all)
    }

    /** An event whose params are all strings. */
    @JvmStatic
    fun logEventV3(event: String, params: Map<String, String>) = logEvent(event, HashMap<Any, Any>(params))
}
