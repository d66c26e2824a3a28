/*
 * Result callback of the agreement hybrid page that AgreementAcceptListener opens.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.memoryx.StringBuilderCache

/**
 * Callback for the protocol page. It only logs code, msg and data and never acts on the result.
 */
class AgreementHybridCallback: Function3<Int, String?, String?, Unit> {

    override fun invoke(code: Int, msg: String?, data: String?) {
        // The message is built in a builder from StringBuilderCache and handed back through
        // release, whose result is logged under the activation fragment's tag.
        CcmLogger.info(
            "CcmActivateFragment",
            StringBuilderCache.release(
                StringBuilderCache.get()
                    .append("协议页返回数据, code: ")
                    .append(code)
                    .append(", msg: ")
                    .append(msg)
                    .append(", data: ")
                    .append(data)
            )
        )
    }

}
