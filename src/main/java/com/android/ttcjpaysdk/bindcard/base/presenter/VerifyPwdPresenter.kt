/*
 * Passes the password check through its model and routes the callback to the attached view:
 * onSuccess goes to onVerifyPwdSuccess, onFailure to onVerifyPwdFail.
 */
package com.android.ttcjpaysdk.bindcard.base.presenter

import com.android.ttcjpaysdk.base.mvp.mvp.BasePresenter
import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.bindcard.base.VerifyPwdModel
import com.android.ttcjpaysdk.bindcard.base.bean.VerifyPwdResponse
import com.android.ttcjpaysdk.bindcard.base.contract.VerifyPwdView

/** Sends the typed (encrypted) password to the server and hands the answer to the page. */
class VerifyPwdPresenter : BasePresenter<VerifyPwdModel, VerifyPwdView>() {
    fun verifyPassword(smchId: String, orderNo: String, encryptedPwd: String) {
        // Nothing is sent while no model is attached.
        model?.verifyPassword(smchId, orderNo, encryptedPwd, object : ICJPayNetWorkCallback<VerifyPwdResponse> {
            override fun onSuccess(data: VerifyPwdResponse?) {
                // If no view is attached when the answer arrives, the answer is dropped.
                mView?.onVerifyPwdSuccess(data)
            }

            override fun onFailure(errorCode: String?, errorMsg: String?) {
                mView?.onVerifyPwdFail(errorCode, errorMsg)
            }
        })
    }
}
