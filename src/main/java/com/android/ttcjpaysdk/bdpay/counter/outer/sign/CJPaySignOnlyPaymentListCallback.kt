/*
 * Result callback that dismisses the wrapper's payment list dialog once a card comes back; a null
 * card leaves the dialog open.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.dismissSafely

import org.json.JSONObject

class CJPaySignOnlyPaymentListCallback(
    private val wrapper: CJPaySignOnlyWrapper
) : Function2<JSONObject?, String?, Unit> {

    override fun invoke(bankCardInfo: JSONObject?, bizOrderNo: String?) {
        bankCardInfo ?: return
        wrapper.paymentListDialog.dismissSafely()
    }
}
