package com.android.ttcjpaysdk.thirdparty.verify.view.wrapper

import android.widget.TextView
import com.android.ttcjpaysdk.thirdparty.data.ForgetPwdInfo

class PwdBaseWrapperUpdateForgetPwdView1(
    private val wrapper: PwdBaseWrapper,
    private val forgetPwdInfo: ForgetPwdInfo
) : (TextView) -> Unit {

    override fun invoke(it: TextView) {
        // Forwards the action of the ForgetPwdInfo given at construction; with no
        // forgetPwdViewListener set, the click does nothing.
        wrapper.forgetPwdViewListener?.onForgetPwdClick(forgetPwdInfo.action)
    }
}
