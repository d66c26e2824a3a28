/*
 * Handles the retain dialog in the sign-only flow. Closing logs click 0 and backs out of the
 * activity, continuing finishes the sign flow and logs click 1, and showing logs a pop-show event.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.CJPayKeepDialogActionListenerAdapter

import org.json.JSONObject

class CJPaySignOnlyKeepDialogActionListener(wrapper: CJPaySignOnlyWrapper) :
    CJPayKeepDialogActionListenerAdapter() {

    private val wrapper = wrapper

    override fun onClose(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject) {
        wrapper.logger.uploadRetainPageClick("0", wrapper.retainFlag)
        wrapper.activity.onBackPressed()
    }

    /**
     * The sign flow finishes before the click is logged.
     */
    override fun onContinue(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject) {
        wrapper.onSignFlowDone()
        wrapper.logger.uploadRetainPageClick("1", wrapper.retainFlag)
    }

    override fun onShow(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject) {
        wrapper.logger.uploadEvent("wallet_o_cashier_keep_pop_show") {}
    }
}
