package com.android.ttcjpaysdk.thirdparty.verify.view.wrapper

import android.widget.TextView

class PwdBaseWrapperUpdateErrorTipView2(
    private val wrapper: PwdBaseWrapper
) : (TextView) -> Unit {

    override fun invoke(it: TextView) {
        // Same as PwdBaseWrapperUpdateErrorTipView1: an empty string is passed as the action.
        wrapper.forgetPwdViewListener?.onForgetPwdClick("")
    }
}
