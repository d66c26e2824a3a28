/*
 * When the Lynx page opened by a dialog's right button returns, queries sign state again in the
 * button-info scene with no loading indicator and the add-card flag set. The returned code, msg
 * and data are ignored.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.ttcjpayapi.IGeneralPay

internal class ButtonInfoLynxCallback(private val wrapper: CJPaySignOnlyWrapper) :
    IGeneralPay.IGeneralPayCallback {

    override fun onResult(code: Int, msg: String?, data: String?) {
        wrapper.querySignScene(
            showLoading = false,
            scene = CJPaySignOnlyWrapper.SignQueryScene.BUTTON_INFO_ACTION,
            addCardFlag = true,
            params = null,
            ButtonInfoLynxCompleteAction()
        )
    }
}
