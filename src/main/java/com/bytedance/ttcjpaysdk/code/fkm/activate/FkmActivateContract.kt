/*
 * Declares the presenter and view roles for the activation flow. The presenter takes a request
 * bean and a loading flag. The view shows loading, errors, toasts and code info, runs
 * verification, and closes, and it reports outcomes back through Callback.
 */
package com.bytedance.ttcjpaysdk.code.fkm.activate

import com.bytedance.ttcjpaysdk.code.fkm.activate.bean.FkmActivateReqBean
import com.bytedance.ttcjpaysdk.code.fkm.activate.bean.VerifyParams
import com.bytedance.ttcjpaysdk.code.fkm.activate.bean.VerifyResult
import com.bytedance.ttcjpaysdk.code.fkm.base.view.FkmBaseView
import com.bytedance.ttcjpaysdk.code.fkm.opened.view.CodeRelatedInfo

interface FkmActivateContract {

    interface IFkmActivatePresenter {

        fun activate(reqBean: FkmActivateReqBean)

        fun setLoading(loading: Boolean)
    }

    interface IFkmActivateView : FkmBaseView {

        fun showLoading()

        fun showError(error: String)

        fun showToast(msg: String, iconType: String)

        fun showCodeRelatedInfo(onlineCodeValue: String?, codeRelatedInfo: CodeRelatedInfo)

        fun showErrorWithCallback(msg: String, callback: Callback)

        fun verifyCode(verifyParams: VerifyParams, callback: Callback)

        fun hideLoading()

        fun close()

        /**
         * Every Callback method has an empty default body, so implementers override only the
         * events they handle.
         */
        interface Callback {
            fun onVerifyResult(verifyResult: VerifyResult, verifyParams: VerifyParams) {}

            fun onCancel() {}

            fun onStatusChanged(success: Boolean) {}

            fun onCodeGenerated(onlineCodeValue: String, codeRelatedInfo: CodeRelatedInfo) {}
        }
    }
}
