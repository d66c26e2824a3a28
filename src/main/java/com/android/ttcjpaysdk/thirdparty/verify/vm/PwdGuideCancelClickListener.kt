/*
 * Debounced cancel handler for the biometric guide dialog: it closes the dialog if it is visible,
 * records click state "0" on the view model and logs the click with the given event name and
 * parameter.
 */
package com.android.ttcjpaysdk.thirdparty.verify.vm

import android.view.View

import com.android.ttcjpaysdk.base.utils.CJPayDebouncingOnClickListener
import com.android.ttcjpaysdk.thirdparty.verify.utils.UploadEventUtils

class PwdGuideCancelClickListener(val vm: VerifyPasswordVM, val eventName: String, val eventParam: String): CJPayDebouncingOnClickListener() {
    override fun doClick(v: View?) {
        vm.guideDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                // This is set only when the dialog was actually showing, so a click on a hidden
                // dialog keeps the earlier state.
                vm.bioGuideClickState = "0"
            }
        }
        UploadEventUtils.logBioGuideDialogClick(vm.vmContext, eventName, eventParam)
    }
}
