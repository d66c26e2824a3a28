/*
 * Stands in for the string helper of the Bullet resource loader library (outside code), which the
 * SDK calls for its null-or-empty check.
 */
package com.bytedance.ies.bullet.kit.resourceloader.loader

object LoaderUtil {
    @JvmStatic
    fun isNotNullOrEmpty(value: String?): Boolean = !value.isNullOrEmpty()
}
