/*
 * Runs a callback once a Lynx result page returns. For credit sign-only payments that were not
 * invoked internally, it finds the activity stacked just above the wrapper's activity and starts a
 * polling task. The callback runs when that activity finishes or a short timeout passes. In every
 * other case the callback runs at once.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.ttcjpayapi.IGeneralPay
import com.bytedance.caijing.sdk.infra.base.api.env.CJHostService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import kotlin.jvm.internal.Ref

internal class LynxResultPageCallback(
    private val callback: () -> Unit,
    private val wrapper: CJPaySignOnlyWrapper
) : IGeneralPay.IGeneralPayCallback {

    override fun onResult(code: Int, msg: String?, data: String?) {
        val isCreditSignOnly = wrapper.outerPayBean?.isCreditSignOnly() ?: false
        if (!isCreditSignOnly) {
            // If there is no pay bean, or the flow is not a credit sign-only one, the wait is
            // skipped.
            return callback.invoke()
        }

        val isInvokeForInner = wrapper.outerPayBean?.isInvokeForInner() ?: false
        // The activity stacked right above the wrapper's activity in the same task
        val activity = CJServiceManager
            .getService(CJHostService::class.java)
            ?.activityStack
            ?.filter { it.taskId == wrapper.activity.taskId }
            ?.let {
                val index = it.indexOf(wrapper.activity)
                // If the wrapper's activity is missing from the filtered stack or is the top
                // entry, there is no next activity, and the callback runs directly.
                if (index >= 0) it.getOrNull(index + 1) else null
            }
        if (!isInvokeForInner && activity != null) {
            PreviousActivityPollTask(
                activity = activity,
                elapsedTime = Ref.LongRef(),
                callback = LynxResultPageCallbackAction(callback::invoke)
            ).run()
        } else {
            callback.invoke()
        }
    }
}
