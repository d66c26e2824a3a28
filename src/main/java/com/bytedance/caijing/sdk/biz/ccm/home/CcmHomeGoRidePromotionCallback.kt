/*
 * Receives the result from the promotion page opened through CcmHybrid and only logs its code,
 * message and data, which may be null. The text is built in a StringBuilderCache builder that
 * release turns back into the logged text.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.memoryx.StringBuilderCache
import kotlin.jvm.internal.Lambda

class CcmHomeGoRidePromotionCallback : Lambda<Unit>(3), (Int, String?, String?) -> Unit {

    override fun invoke(code: Int, msg: String?, data: String?) {
        CcmLogger.info("CcmHomeFragment", StringBuilderCache.release(StringBuilderCache.get().append("营销活动页返回数据, code: ").append(code).append(", msg: ").append(msg).append(", data: ").append(data)))
    }
}
