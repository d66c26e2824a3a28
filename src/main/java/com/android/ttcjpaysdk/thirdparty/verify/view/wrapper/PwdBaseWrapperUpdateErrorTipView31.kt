package com.android.ttcjpaysdk.thirdparty.verify.view.wrapper

import android.widget.TextView
import com.android.ttcjpaysdk.thirdparty.data.ForgetPwdInfo
import kotlin.jvm.internal.Ref

class PwdBaseWrapperUpdateErrorTipView31(
    private val wrapper: PwdBaseWrapper,
    private val forgetPwdInfo: ForgetPwdInfo,
    private val realForgetPwdDesc: Ref.ObjectRef<String>
) : (TextView) -> Unit {

    override fun invoke(it: TextView) {
        // The element is read on each click, not at construction, so later writes to the shared
        // ref are what get passed.
        wrapper.topRightForgetPwdListener?.onTopRightForgetPwdClick(forgetPwdInfo.action, realForgetPwdDesc.element)
    }
}
