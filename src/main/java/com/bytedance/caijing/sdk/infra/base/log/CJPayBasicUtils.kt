/*
 * Forwards an error line to CJLogger under the given tag.
 */
package com.bytedance.caijing.sdk.infra.base.log

import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

object CJPayBasicUtils {
    @JvmStatic
    fun loge(tag: String, msg: String) = CJLogger.e(tag, msg)
}
