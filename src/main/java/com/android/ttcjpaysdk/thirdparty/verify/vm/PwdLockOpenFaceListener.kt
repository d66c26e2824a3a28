/*
 * Lock-dialog listener that offers face payment on the right button and password reset on the
 * left. The right button starts face verification with the same lock-dependent label as
 * PwdLockFaceListener. The left button opens the forgot-password flow by scheme, using the
 * merchant's app id and merchant id from the verify params. Both buttons log a fixed button label,
 * put page_desc in the title slot and leave the last two fields empty.
 */
package com.android.ttcjpaysdk.thirdparty.verify.vm

import android.app.Activity

import com.android.ttcjpaysdk.base.settings.utils.CJPayForgetPasswordUtils
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayFaceVerifyInfo
import com.android.ttcjpaysdk.thirdparty.verify.utils.PwdHelper
import com.android.ttcjpaysdk.thirdparty.verify.utils.UploadEventUtils
import com.android.ttcjpaysdk.thirdparty.view.CJPayPasswordLockTipDialog

class PwdLockOpenFaceListener(val vm: VerifyPasswordVM, val activity: Activity, val buttonInfo: CJPayButtonInfo) : CJPayPasswordLockTipDialog.OnActionListener {
    override fun onRightClick() {
        vm.fragment.startFaceVerify("1", if (PwdHelper.hasLockInfo(vm.getParams) && PwdHelper.isPwdLocked(vm.getParams)) "密码锁定-刷脸支付" else "输错密码-刷脸支付", CJPayFaceVerifyInfo.FacePayScene.PWD_LOCK_FACE_PAY.type, "", false)
        UploadEventUtils.logLockDialogButtonClick(vm.vmContext, buttonInfo.button_type, "安全刷脸支付", buttonInfo.page_desc, "", "")
    }

    override fun onLeftClick() {
        CJPayForgetPasswordUtils.openForgotPasswordByScheme(vm.vmContext.verifyManager.verifyParams.merchantInfo.appId, vm.vmContext.verifyManager.verifyParams.merchantInfo.merchantId, activity, "", "")
        UploadEventUtils.logLockDialogButtonClick(vm.vmContext, buttonInfo.button_type, "重置密码", buttonInfo.page_desc, "", "")
    }
}
