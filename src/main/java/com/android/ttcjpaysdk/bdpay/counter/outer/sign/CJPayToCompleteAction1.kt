/*
 * Delivers the stored result code to the wrapper's resultCallback, with null as the second
 * argument.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

class CJPayToCompleteAction1(
    private val wrapper: CJPaySignOnlyWrapper,
    private val resultCode: Int
) : () -> Unit {

    override fun invoke() {
        wrapper.resultCallback.invoke(resultCode, null)
    }
}
