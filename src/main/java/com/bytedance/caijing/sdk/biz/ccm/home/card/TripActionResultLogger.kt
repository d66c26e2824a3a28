/*
 * Logs the code, message and data returned by the station entry and exit result page under the
 * CcmHomeCardManager tag.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.memoryx.StringBuilderCache

internal class TripActionResultLogger : (Int, String?, String?) -> Unit {
    override fun invoke(code: Int, msg: String?, data: String?) {
        CcmLogger.log(
            "CcmHomeCardManager",
            StringBuilderCache.release(
                StringBuilderCache.get()
                    .append("进出站结果页返回数据, code: ")
                    .append(code)
                    .append(", msg: ")
                    .append(msg)
                    .append(", data: ")
                    .append(data)
            )
        )
    }
}
