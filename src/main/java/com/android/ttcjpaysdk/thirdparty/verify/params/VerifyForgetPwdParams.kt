package com.android.ttcjpaysdk.thirdparty.verify.params

import com.android.ttcjpaysdk.base.ui.data.CJPayForgetPwdBtnInfo

/** What the password step asks of the cashier for its "forgot password" entry. */
interface VerifyForgetPwdParams {
    /** The render info's forget-password button (face recommended or not); null when the cashier has none. */
    fun getForgetPwdBtnInfo(): CJPayForgetPwdBtnInfo?
}
