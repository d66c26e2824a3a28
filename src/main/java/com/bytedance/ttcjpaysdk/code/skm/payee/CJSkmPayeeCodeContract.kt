/*
 * Declares the contract between the payee code screen and its presenter: the presenter sends code,
 * dynamic code and validation requests built from request beans, and views receive the outcomes.
 * Each result state on the main view gets the same apply-code result type, while validation
 * outcomes go to a separate view that the main view may supply.
 */
package com.bytedance.ttcjpaysdk.code.skm.payee

import com.bytedance.ttcjpaysdk.code.skm.base.CJSkmBaseContract
import com.bytedance.ttcjpaysdk.code.skm.payee.bean.CJSkmPayeeApplyCodeResult
import com.bytedance.ttcjpaysdk.code.skm.payee.bean.CJSkmPayeeValidateCodeResult
import com.bytedance.ttcjpaysdk.code.skm.payee.bean.req.CJSkmPayeeCodeReqBean
import com.bytedance.ttcjpaysdk.code.skm.payee.bean.req.CJSkmPayeeCodeValidateReqBean
import com.bytedance.ttcjpaysdk.code.skm.payee.bean.req.CJSkmPayeeDynamicCodeReqBean

interface CJSkmPayeeCodeContract {
    /**
     * Every member has a default, so implementations override only the states they handle;
     * getCodeValidateView returns null unless overridden.
     */
    interface CJSkmPayeeCodeView : CJSkmBaseContract.CJSkmBaseView {
        fun onViewReady() {}
        fun onViewClosed() {}
        fun getCodeValidateView(): ICJSkmPayeeCodeValidateView? = null
        fun onApplyCodeSuccess(applyCodeResult: CJSkmPayeeApplyCodeResult) {}
        fun onCodeTokenReceived(codeToken: String) {}
        fun onCodeExpired(applyCodeResult: CJSkmPayeeApplyCodeResult) {}
        fun onCodeInvalid(applyCodeResult: CJSkmPayeeApplyCodeResult) {}
        fun onCodeRevoked(applyCodeResult: CJSkmPayeeApplyCodeResult) {}
        fun onCodeLimitReached(applyCodeResult: CJSkmPayeeApplyCodeResult) {}
        fun onCodeError(applyCodeResult: CJSkmPayeeApplyCodeResult) {}
        fun onCodeCancelled(applyCodeResult: CJSkmPayeeApplyCodeResult) {}
        fun onCodeTimeout(applyCodeResult: CJSkmPayeeApplyCodeResult) {}
        fun onCodeRefreshed(applyCodeResult: CJSkmPayeeApplyCodeResult) {}
    }

    interface ICJSkmPayeeCodePresenter {
        /**
         * The bean defaults to null, so a code can be requested without request parameters.
         */
        fun requestCode(bean: CJSkmPayeeCodeReqBean? = null)
        fun validateCode(bean: CJSkmPayeeCodeValidateReqBean)
        fun requestDynamicCode(bean: CJSkmPayeeDynamicCodeReqBean)
    }

    interface ICJSkmPayeeCodeValidateView {
        fun onValidateSuccess(validateCodeResult: CJSkmPayeeValidateCodeResult) {}
        /**
         * Unlike onValidateSuccess, the failure and cancel callbacks have no default body, so
         * every implementer must handle them.
         */
        fun onValidateFailed(validateCodeResult: CJSkmPayeeValidateCodeResult)
        fun onValidateCancelled(validateCodeResult: CJSkmPayeeValidateCodeResult)
    }
}
