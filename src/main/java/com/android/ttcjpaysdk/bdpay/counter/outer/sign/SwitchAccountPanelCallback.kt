/*
 * Confirm handler for the switch-account half panel: it reads the recommend popup from the
 * wrapper's sign info response and opens either the login page or the switch-account page.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.thirdparty.features.account.CJPaySwitchAccountHalfPanelCallback

internal class SwitchAccountPanelCallback(
    private val wrapper: CJPaySignOnlyWrapper
) : CJPaySwitchAccountHalfPanelCallback {

    override fun onConfirm() {
        val refreshRecommendPopup =
            wrapper.signInfoResponse?.recommend_popup
        // A missing response, popup or action never equals "login", so those cases open the
        // switch-account page.
        if (refreshRecommendPopup?.button_action == "login") {
            wrapper.openLoginPage()
        } else {
            wrapper.openSwitchAccountPage()
        }
    }

    override fun onCancel() {

    }
}
