/*
 * Real-name callback: code 0 runs onSuccess, and every result is logged with its code, the result
 * text (empty if null) and a success flag.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.ttcjpayapi.IGeneralPay

class CJPaySignOnlyRealNameCallback(
    private val onSuccess: () -> Unit,
    private val wrapper: CJPaySignOnlyWrapper
) : IGeneralPay.IGeneralPayCallback {

    override fun onResult(code: Int, result: String?, extra: String?) {
        if (code == 0) {
            onSuccess()
        }
        wrapper.logger.uploadAuthResult(code.toString(), result ?: "", code == 0)
    }
}
