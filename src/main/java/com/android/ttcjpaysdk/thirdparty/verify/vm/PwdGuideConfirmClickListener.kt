/*
 * Debounced confirm handler for the biometric guide dialog: it hides the dialog if it is showing,
 * ticks the bio-guide option in the password wrapper, records click state "1" and logs the click.
 */
package com.android.ttcjpaysdk.thirdparty.verify.vm

import android.view.View

import com.android.ttcjpaysdk.base.utils.CJPayDebouncingOnClickListener
import com.android.ttcjpaysdk.thirdparty.verify.utils.UploadEventUtils

class PwdGuideConfirmClickListener(val vm: VerifyPasswordVM, val eventName: String, val eventParam: String): CJPayDebouncingOnClickListener() {
    override fun doClick(v: View?) {
        vm.guideDialog?.let { if (it.isShowing) it.dismiss() }
        // State "1" is recorded only when the fragment is non-null, but the click is logged either
        // way.
        vm.fragment?.let {
            it.pwdWrapper?.setBioGuideChecked(true)
            vm.bioGuideClickState = "1"
        }
        UploadEventUtils.logBioGuideDialogClick(vm.vmContext, eventName, eventParam)
    }
}
