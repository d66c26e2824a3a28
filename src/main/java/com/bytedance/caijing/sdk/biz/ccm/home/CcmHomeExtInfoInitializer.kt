/*
 * Returns a fresh empty ConcurrentHashMap on each invocation, so each caller gets its own
 * thread-safe map.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Lambda

class CcmHomeExtInfoInitializer : Lambda<ConcurrentHashMap<Any, Any>>(0), () -> ConcurrentHashMap<Any, Any> {

    override fun invoke(): ConcurrentHashMap<Any, Any> {
        return ConcurrentHashMap()
    }
}
