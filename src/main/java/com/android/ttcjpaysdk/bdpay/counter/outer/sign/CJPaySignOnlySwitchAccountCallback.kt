/*
 * Reports the result of an account switch. Success and failure both log it, call onFinish while
 * ignoring its Boolean, and post a CJPayCounterSwitchAccountEvent with false. Success logs code
 * "1" with an empty message.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.event.CJPayCounterSwitchAccountEvent
import com.bytedance.caijing.sdk.infra.base.api.account.ICJPaySwitchAccountCallback
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

class CJPaySignOnlySwitchAccountCallback(
    private val onFinish: Function0<Boolean>,
    private val wrapper: CJPaySignOnlyWrapper,
) : ICJPaySwitchAccountCallback {

    override fun onSwitchAccountResult() {
        CJLogger.i("CJPaySignWrapper", "switch account, start login")
        wrapper.logger.uploadSwitchAccountResult("1", "", true)
        // onFinish always runs before the event is posted.
        onFinish.invoke()
        EventManager.notify(CJPayCounterSwitchAccountEvent(false))
    }

    override fun onSwitchAccountFail(errorCode: String?, errorMessage: String?) {
        wrapper.logger.uploadSwitchAccountResult(errorCode, errorMessage, false)
        onFinish.invoke()
        EventManager.notify(CJPayCounterSwitchAccountEvent(false))
    }
}
