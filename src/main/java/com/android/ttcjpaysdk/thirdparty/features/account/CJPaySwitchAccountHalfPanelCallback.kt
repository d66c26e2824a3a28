/*
 * Lets the half panel report its confirm or cancel tap to the owner.
 */
package com.android.ttcjpaysdk.thirdparty.features.account

/** Buttons of the switch-account half panel. */
interface CJPaySwitchAccountHalfPanelCallback {
    fun onConfirm()

    fun onCancel()
}
