/*
 * Decides the result of the set-password page from the JSON in msg. When "code" is 1, success runs
 * and a success line is logged. Otherwise the failure is logged at info level with msgCode and
 * reported to logCheckError under the checkType given as resultCode. A null msg is reported with
 * the fixed text "callback msg null".
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.memoryx.StringBuilderCache

/**
 * Result of the set-password page. success runs only when msg parses to JSON with code 1.
 * trafficId may be null and is passed on unchanged.
 */
internal class LaunchSetPwdHybridCallback(
    callback: () -> Unit, useActivity: CcmActivateFragment,
    private val trafficId: String, resultCode: String
): Function3<Int, String?, String?, Unit> {
    private val success = callback
    private val fragment = useActivity
    /**
     * checkType is only used to label error reports; the success path does not use it.
     */
    private val checkType = resultCode

    /**
     * code and data are written to the log and play no part in the decision.
     */
    override fun invoke(code: Int, msg: String?, data: String?) {
        CcmLogger.info(
            "CcmActivateFragment",
            StringBuilderCache.release(
                StringBuilderCache.get()
                    .append("设密结果, code: ")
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
                // success is invoked before the success log, so if it throws, "设密成功" is not
                // logged.
                success.invoke()
                CcmLogger.info("CcmActivateFragment", "设密成功")
            } else {
                CcmLogger.info(
                    "CcmActivateFragment",
                    StringBuilderCache.release(
                        StringBuilderCache.get()
                            .append("设密失败，msgCode: ")
                            .append(msgCode)
                    )
                )
                // The error text carries msgCode, e.g. "set pwd fail, msgCode: -1" when the code
                // was absent.
                fragment.logCheckError(
                    trafficId, checkType,
                    ErrorInfo.create(
                        StringBuilderCache.release(
                            StringBuilderCache.get()
                                .append("set pwd fail, msgCode: ")
                                .append(msgCode)
                        )
                    )
                )
            }
        } ?: run {
            // A null msg counts as failure and is reported with the given checkType.
            CcmLogger.warn("CcmActivateFragment", "设密 callback msg null")
            fragment.logCheckError(trafficId, checkType, ErrorInfo.create("callback msg null"))
        }
    }

}
