/*
 * Serves as the (code, msg) failure callback of a password check started from the activate
 * fragment. The same code and msg are formatted twice from pooled StringBuilders, once for the
 * warn log and once for the error report, each released right after it is built. The activity
 * shows the toast, and the fragment records the error against the traffic and the check type.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import androidx.fragment.app.FragmentActivity
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmUI
import com.bytedance.memoryx.StringBuilderCache

/**
 * Handles a failed password check. It logs the failure, shows msg to the user, then reports it to
 * logCheckError.
 */
internal class VerifyPwdFailListener(
    private val activity: FragmentActivity, useActivity: CcmActivateFragment,
    private val trafficId: String, scene: String
): Function2<Int, String, Unit> {
    private val fragment = useActivity
    /**
     * The scene passed in is what gets reported as the check type of the error.
     */
    private val checkType = scene

    override fun invoke(code: Int, msg: String) {
        // StringBuilderCache.get hands out a builder and release turns it into the string that is
        // logged. Each get here is paired with exactly one release.
        CcmLogger.warn(
            "CcmActivateFragment",
            StringBuilderCache.release(
                StringBuilderCache.get()
                    .append("验密失败，code: ")
                    .append(code)
                    .append(", msg: ")
                    .append(msg)
            )
        )
        // msg is non-null here and is shown to the user unchanged.
        CcmUI.showToast(activity, msg)
        // The report repeats code and msg, e.g. "verify pwd fail, code: 2, msg: wrong". trafficId
        // may be null.
        fragment.logCheckError(
            trafficId, checkType,
            ErrorInfo.create(
                StringBuilderCache.release(
                    StringBuilderCache.get()
                        .append("verify pwd fail, code: ")
                        .append(code)
                        .append(", msg: ")
                        .append(msg)
                )
            )
        )
    }

}
