/*
 * Decides the result of the combined bind-card and set-password page from the JSON in msg. success
 * runs only when that JSON has "code" 1 and no "is_cancel_pay" key. Every other case is logged and
 * sent to the fragment's logCheckError under the checkType passed in as resultCode.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.memoryx.StringBuilderCache

/**
 * Result of the combined bind-card and set-password page. data is only logged, and the decision
 * rests on msg alone.
 */
internal class BindCardAndSetPwdHybridCallback(
    callback: () -> Unit,
    useActivity: CcmActivateFragment,
    private val trafficId: String,
    resultCode: String
): Function3<Int, String?, String?, Unit> {
    private val success = callback
    private val fragment = useActivity
    /**
     * type is the checkType label given to logCheckError on every failure path.
     */
    private val type = resultCode

    override fun invoke(code: Int, msg: String?, data: String?) {
        CcmLogger.info(
            "CcmActivateFragment",
            StringBuilderCache.release(
                StringBuilderCache.get()
                    .append("绑卡+设密结果, code: ")
                    .append(code)
                    .append(", msg: ")
                    .append(msg)
                    .append(", data: ")
                    .append(data)
            )
        )
        // Example: msg {"code":1} runs success, {"code":1,"is_cancel_pay":false} fails, and
        // {"code":0} fails with cancelPay printed as null.
        msg?.let { m ->
            val res = m.safeCreate()
            // code == 1 && is_cancel_pay 字段不存在，才是绑卡+设密成功
            val msgCode = res.optInt("code", -1)
            // opt returns null only when the key is absent. Any is_cancel_pay entry, even false or
            // JSON null, therefore makes this a failure.
            val isCancelPay = res.opt("is_cancel_pay")
            // Both tests are needed, because code 1 alone would also accept a flow that the page
            // marks with is_cancel_pay.
            if (msgCode == 1 && isCancelPay == null) {
                CcmLogger.info("CcmActivateFragment", "绑卡+设密成功")
                // success is called before the success log line, so a throw from it leaves that
                // line unwritten.
                success.invoke()
            } else {
                CcmLogger.warn(
                    "CcmActivateFragment",
                    StringBuilderCache.release(
                        StringBuilderCache.get()
                            .append("绑卡+设密失败，msgCode: ")
                            .append(msgCode)
                            .append(", cancelPay: ")
                            .append(isCancelPay)
                    )
                )
                // isCancelPay prints as "null" when the key was absent. For example, a cancelled
                // flow reads "bind+setPwd fail, msgCode: 1, cancelPay: true".
                fragment.logCheckError(
                    trafficId, type,
                    ErrorInfo.create(
                        StringBuilderCache.release(
                            StringBuilderCache.get()
                                .append("bind+setPwd fail, msgCode: ")
                                .append(msgCode)
                                .append(", cancelPay: ")
                                .append(isCancelPay)
                        )
                    )
                )
            }
        } ?: run {
            // A null msg is reported as failure without looking at is_cancel_pay.
            CcmLogger.warn("CcmActivateFragment", "绑卡+设密 callback msg null")
            // The null-msg report uses the fixed text "callback msg null", which keeps it apart
            // from the msgCode texts above.
            fragment.logCheckError(trafficId, type, ErrorInfo.create("callback msg null"))
        }
    }

}
