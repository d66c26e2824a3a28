/*
 * The one call takes a tag and a message, both non-null from Kotlin.
 */
package com.bytedance.caijing.sdk.infra.base.api.alog

/** The host's persistent log. Registered by the host when it has one. */
interface ALogService {
    fun e(tag: String, msg: String)
}
