package com.android.ttcjpaysdk.thirdparty.verify.view.wrapper

import android.widget.TextView
import com.android.ttcjpaysdk.thirdparty.data.ForgetPwdInfo
import kotlin.jvm.internal.Ref

class PwdBaseWrapperUpdateErrorTipView41(
    private val wrapper: PwdBaseWrapper,
    private val forgetPwdInfo: ForgetPwdInfo,
    private val realForgetPwdDesc: Ref.ObjectRef<String>
) : (TextView) -> Unit {

    override fun invoke(it: TextView) {
        // Reads realForgetPwdDesc.element on each click, so updates made to the shared ref after
        // construction apply.
        wrapper.topRightForgetPwdListener?.onTopRightForgetPwdClick(forgetPwdInfo.action, realForgetPwdDesc.element)
    }
}
