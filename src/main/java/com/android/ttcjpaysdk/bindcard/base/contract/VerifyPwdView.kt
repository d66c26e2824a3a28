/*
 * Callbacks the password page gets from the presenter: the parsed answer, which may be null, or
 * the failure's code and message.
 */
package com.android.ttcjpaysdk.bindcard.base.contract

import com.android.ttcjpaysdk.base.mvp.mvp.MvpView
import com.android.ttcjpaysdk.bindcard.base.bean.VerifyPwdResponse

/** The password check page: the server's answer, or no answer (code and message of the failure). */
interface VerifyPwdView : MvpView {
    fun onVerifyPwdSuccess(response: VerifyPwdResponse?)

    fun onVerifyPwdFail(errorCode: String?, errorMessage: String?)
}
