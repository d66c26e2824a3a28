/*
 * Second switch-account panel callback; confirming opens the login page only when the recommend
 * popup's button action is "login", and cancelling does nothing.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.thirdparty.features.account.CJPaySwitchAccountHalfPanelCallback

internal class SwitchAccountPanelCallbackSecond(
    private val wrapper: CJPaySignOnlyWrapper
) : CJPaySwitchAccountHalfPanelCallback {

    override fun onConfirm() {
        val switchAccountPopup =
            wrapper.signInfoResponse?.recommend_popup
        // Any null along the safe-call chain fails this check, so the switch-account page opens by
        // default.
        if (switchAccountPopup?.button_action == "login") {
            wrapper.openLoginPage()
        } else {
            wrapper.openSwitchAccountPage()
        }
    }

    override fun onCancel() {

    }
}
