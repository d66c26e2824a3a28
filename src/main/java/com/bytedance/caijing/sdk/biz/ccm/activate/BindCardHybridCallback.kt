/*
 * Decides the result of the bind-card page from the JSON carried in msg. A "code" of 1 runs
 * success and then logs. Any other value, including -1 when "code" is absent, logs a warning and
 * reports an ErrorInfo to logCheckError under the checkType given as resultCode. A null msg takes
 * the same report with a fixed text.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.memoryx.StringBuilderCache

/**
 * Result of the bind-card page. success runs only when msg parses to JSON with code 1. The
 * callback's own code and data are only logged.
 */
internal class BindCardHybridCallback(
    callback: () -> Unit,
    useActivity: CcmActivateFragment,
    private val trafficId: String,
    resultCode: String
): Function3<Int, String?, String?, Unit> {
    private val success = callback
    private val fragment = useActivity
    /**
     * type labels every error this callback reports through logCheckError.
     */
    private val type = resultCode

    override fun invoke(code: Int, msg: String?, data: String?) {
        CcmLogger.info(
            "CcmActivateFragment",
            StringBuilderCache.release(
                StringBuilderCache.get()
                    .append("绑卡结果, code: ")
                    .append(code)
                    .append(", msg: ")
                    .append(msg)
                    .append(", data: ")
                    .append(data)
            )
        )
        msg?.let { m ->
            val msgCode = m.safeCreate().optInt("code", -1)
            if (msgCode == 1) {
                // Unlike the combined bind-and-password callback, no is_cancel_pay check is made
                // here, so code 1 is enough.
                success.invoke()
                CcmLogger.info("CcmActivateFragment", "绑卡成功")
            } else {
                CcmLogger.warn(
                    "CcmActivateFragment",
                    StringBuilderCache.release(
                        StringBuilderCache.get()
                            .append("绑卡失败，msgCode: ")
                            .append(msgCode)
                    )
                )
                // The report includes msgCode, so each failure is tied to the code the page
                // returned.
                fragment.logCheckError(
                    trafficId, type,
                    ErrorInfo.create(
                        StringBuilderCache.release(
                            StringBuilderCache.get()
                                .append("bind card fail, msgCode: ")
                                .append(msgCode)
                        )
                    )
                )
            }
        } ?: run {
            // A null msg is treated as failure and reported under type.
            CcmLogger.warn("CcmActivateFragment", "绑卡 callback msg null")
            fragment.logCheckError(trafficId, type, ErrorInfo.create("callback msg null"))
        }
    }

}
