/*
 * Reports an event with no context and its scene as the only param, queued on the logic thread.
 */
package com.bytedance.caijing.sdk.infra.base.event

object DynamicEventTracker {
    /** Reports [event] with its [scene] as param "scene". */
    @JvmStatic
    fun reportCommonEventWithScene(event: String, scene: String) =
        CJReporter.reportBizEvent(null, event, mapOf("scene" to scene))
}
