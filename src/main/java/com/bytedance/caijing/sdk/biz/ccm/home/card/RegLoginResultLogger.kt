/*
 * Logs the supplementary registration result (its code, message and data) under the
 * CcmHomeCardManager tag; it keeps no state.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.memoryx.StringBuilderCache

internal class RegLoginResultLogger : (Int, String?, String?) -> Unit {
    override fun invoke(code: Int, msg: String?, data: String?) {
        CcmLogger.log(
            "CcmHomeCardManager",
            StringBuilderCache.release(
                StringBuilderCache.get()
                    .append("补登结果, code: ")
                    .append(code)
                    .append(", msg: ")
                    .append(msg)
                    .append(", data: ")
                    .append(data)
            )
        )
    }
}
