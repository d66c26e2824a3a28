/*
 * Lock-dialog listener whose right button starts face verification instead of running a configured
 * action. The left button runs the error-dialog handling and logs the left description. The right
 * button calls the fragment's face verification with the PWD_LOCK_FACE_PAY scene and then logs the
 * right description.
 */
package com.android.ttcjpaysdk.thirdparty.verify.vm

import android.app.Activity

import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayFaceVerifyInfo
import com.android.ttcjpaysdk.thirdparty.verify.utils.PwdHelper
import com.android.ttcjpaysdk.thirdparty.verify.utils.UploadEventUtils
import com.android.ttcjpaysdk.thirdparty.view.CJPayPasswordLockTipDialog

class PwdLockFaceListener(val vm: VerifyPasswordVM, val activity: Activity, val buttonInfo: CJPayButtonInfo) : CJPayPasswordLockTipDialog.OnActionListener {
    override fun onLeftClick() {
        vm.handleErrorDialog(buttonInfo.right_button_action, activity)
        UploadEventUtils.logLockDialogButtonClick(vm.vmContext, buttonInfo.button_type, buttonInfo.left_button_desc, buttonInfo.main_title, buttonInfo.page_desc, buttonInfo.track_exts)
    }

    override fun onRightClick() {
        // The first label is used only when lock info exists and the password is locked. Any other
        // case, such as lock info being absent, uses the second label.
        vm.fragment.startFaceVerify("1", if (PwdHelper.hasLockInfo(vm.getParams) && PwdHelper.isPwdLocked(vm.getParams)) "密码锁定-刷脸支付" else "输错密码-刷脸支付", CJPayFaceVerifyInfo.FacePayScene.PWD_LOCK_FACE_PAY.type, "", false)
        UploadEventUtils.logLockDialogButtonClick(vm.vmContext, buttonInfo.button_type, buttonInfo.right_button_desc, buttonInfo.main_title, buttonInfo.page_desc, buttonInfo.track_exts)
    }
}
