/*
 * Opens a Lynx page at the URL held in the counter's pay info and reports the outcome through
 * ProcessListener. start passes the context, the URL, the counter's lynx params and a
 * LynxResultCallback to CJPayH5LynxUtil, and that callback later calls onSuccess or onError.
 * hasJumpUrl lets a caller check that a URL exists before calling start.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.dypay.process

import android.app.Activity
import android.content.Context

import com.android.ttcjpaysdk.base.utils.CJPayH5LynxUtil
import com.android.ttcjpaysdk.thirdparty.front.counter.dypay.core.DyPayCounter
import com.bytedance.caijing.sdk.infra.base.event.CJPayExceptionMonitor
import com.bytedance.caijing.sdk.infra.base.log.CJPayBasicUtils

class JumpLynxProcess(
    private val context: Context?,
    counter: DyPayCounter,
    val processListener: ProcessListener
) : DyPayProcess(counter) {

    val TAG = "JumpLynxProcess"

    interface ProcessListener {
        fun onSuccess(code: Int, data: String?)

        fun onError(code: Int)
    }

    /**
     * A missing response, missing pay info or missing URL all count as having no URL.
     */
    fun hasJumpUrl(): Boolean {
        val jumpUrl = counter().responseBean?.pay_info?.jump_lynx_url ?: ""
        return jumpUrl.isNotEmpty()
    }

    fun start() {
        val url = counter().responseBean?.pay_info?.jump_lynx_url ?: ""
        CJPayBasicUtils.loge(TAG, "start url:$url")
        // A null or non-Activity context makes this cast throw. The catch reports it and tells the
        // listener the start failed.
        try {
            CJPayH5LynxUtil.gotoLynxPage(
                context as Activity,
                url,
                counter().lynxParams,
                LynxResultCallback(this)
            )
        } catch (e: Exception) {
            CJPayExceptionMonitor.instance.monitorBDPayException(
                null,
                "jump_lynx_process",
                2,
                "start fail $url"
            )
            // LynxResultCallback sends the same 102 for any result other than success or cancel.
            processListener.onError(102)
        }
    }

    /**
     * These codes are matched against the activate result that the callback parses out of msg.
     */
    enum class ActivateResult(val code: String) {
        SUCCESS("1"),
        CANCEL("0"),
        FAIL("2")
    }

}
