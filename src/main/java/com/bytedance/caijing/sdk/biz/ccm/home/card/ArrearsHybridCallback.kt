/*
 * Receives the result of the overdue-repayment hybrid page as a code, message and data triple and
 * only writes them to the info log. A null msg or data is appended as the text null.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.memoryx.StringBuilderCache

/*
 * 欠费，拉起 hybrid 页面结果回调
 */
internal class ArrearsHybridCallback: Function3<Int, String?, String?, Unit> {
    override fun invoke(code: Int, msg: String?, data: String?) {
        CcmLogger.i("CcmHomeCardManager", StringBuilderCache.release(StringBuilderCache.get().append("欠费还款结果, code: ").append(code).append(", msg: ").append(msg).append(", data: ").append(data)))
    }
}
