/*
 * Launches the real-name hybrid page on the fragment's host activity and turns its result into
 * either the success callback or an error report. invoke captures a start time, logs the open
 * request, then opens auth.schema. The page's callback decides the outcome from msg alone, parsed
 * as JSON. A "code" of 1 logs time used and runs success. Any other code, a missing code (read as
 * -1) or a null msg goes to logCheckError under resp.checkType.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import android.os.SystemClock
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.activate.model.CreateAuthInfo
import com.bytedance.caijing.sdk.biz.ccm.activate.model.OpenNewCardResp
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmHybrid
import com.bytedance.memoryx.StringBuilderCache

/**
 * Opens the real-name page from auth.schema. success runs only when the page's msg parses to JSON
 * with code 1.
 */
internal class AuthAndSetPwdCallback(
    activity: CcmActivateFragment,
    private val trafficId: String,
    authInfo: CreateAuthInfo,
    doneFunc: () -> Unit,
    private val resp: OpenNewCardResp
): () -> Unit {
    private val fragment = activity
    private val auth = authInfo
    private val success = doneFunc
    override fun invoke() {
        // If the fragment has no activity, nothing is launched, logged or reported.
        fragment.activity?.let { activity ->
            val startTime = SystemClock.elapsedRealtime()
            // The open request is labeled with the literal "AUTH_AND_SET_PWD", while failures
            // below are reported under resp.checkType, so the two records may carry different
            // labels.
            fragment.logOpenRequest(trafficId, "AUTH_AND_SET_PWD")
            CcmLogger.info("CcmActivateFragment", "拉起实名页面")
            CcmHybrid.open(activity, auth.schema) { code, msg, data ->
                CcmLogger.info("CcmActivateFragment",
                    StringBuilderCache.release(
                        StringBuilderCache.get()
                            .append("实名结果, code: ")
                            .append(code)
                            .append(", msg: ")
                            .append(msg)
                            .append(", data: ")
                            .append(data)
                    ))
                msg?.let { m ->
                    val msgCode = m.safeCreate().optInt("code", -1)
                    if (msgCode == 1) {
                        // Timing is recorded only on success. Failures are reported through
                        // logCheckError instead.
                        fragment.logCheckTimeuse(trafficId, "AUTH_AND_SET_PWD", startTime)
                        // success runs after the timing is logged, so the recorded duration does
                        // not include whatever the follow-up step does.
                        success.invoke()
                        CcmLogger.info("CcmActivateFragment", "实名成功")
                    } else {
                        CcmLogger.warn(
                            "CcmActivateFragment",
                            StringBuilderCache.release(
                                StringBuilderCache.get()
                                    .append("实名失败：msgCode: ")
                                    .append(msgCode)
                            )
                        )
                        fragment.logCheckError(
                            trafficId, resp.checkType,
                            ErrorInfo.create(
                                StringBuilderCache.release(
                                    StringBuilderCache.get()
                                        .append("auth+setPwd fail, msgCode: ")
                                        .append(msgCode)
                                )
                            )
                        )
                    }
                } ?: run {
                    // A null msg counts as failure whatever the callback code is, because only msg
                    // is parsed.
                    CcmLogger.warn("CcmActivateFragment", "实名 callback msg null")
                    fragment.logCheckError(trafficId, resp.checkType, ErrorInfo.create("callback msg null"))
                }
            }
        }
    }
}
