/*
 * Listener for the password-lock tip dialog. Each of its two buttons runs the view model's
 * error-dialog handling with the action set for that side, then logs the click. Each side logs its
 * own button description. It also logs the button type, main title, page text and tracking extras,
 * which both sides share from the same button info.
 */
package com.android.ttcjpaysdk.thirdparty.verify.vm

import android.app.Activity

import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.thirdparty.verify.utils.UploadEventUtils
import com.android.ttcjpaysdk.thirdparty.view.CJPayPasswordLockTipDialog

class PwdLockButtonListener(val vm: VerifyPasswordVM, val activity: Activity, val buttonInfo: CJPayButtonInfo) : CJPayPasswordLockTipDialog.OnActionListener {
    override fun onLeftClick() {
        vm.handleErrorDialog(buttonInfo.left_button_action, activity)
        UploadEventUtils.logLockDialogButtonClick(vm.vmContext, buttonInfo.button_type, buttonInfo.left_button_desc, buttonInfo.main_title, buttonInfo.page_desc, buttonInfo.track_exts)
    }

    override fun onRightClick() {
        vm.handleErrorDialog(buttonInfo.right_button_action, activity)
        UploadEventUtils.logLockDialogButtonClick(vm.vmContext, buttonInfo.button_type, buttonInfo.right_button_desc, buttonInfo.main_title, buttonInfo.page_desc, buttonInfo.track_exts)
    }
}
