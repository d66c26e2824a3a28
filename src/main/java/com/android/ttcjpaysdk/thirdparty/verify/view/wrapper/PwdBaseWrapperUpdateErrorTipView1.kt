package com.android.ttcjpaysdk.thirdparty.verify.view.wrapper

import android.widget.TextView

class PwdBaseWrapperUpdateErrorTipView1(
    private val wrapper: PwdBaseWrapper
) : (TextView) -> Unit {

    override fun invoke(it: TextView) {
        // Passes an empty string as the action; this listener holds no ForgetPwdInfo to take one
        // from.
        wrapper.forgetPwdViewListener?.onForgetPwdClick("")
    }
}
