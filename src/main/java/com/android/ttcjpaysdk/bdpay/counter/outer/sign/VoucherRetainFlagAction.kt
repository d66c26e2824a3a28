/*
 * Marks the wrapper's voucherRetained flag as true; later retain-panel reports send this flag.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

internal class VoucherRetainFlagAction(
    private val wrapper: CJPaySignOnlyWrapper
) : Function0<Unit> {

    override fun invoke() {
        wrapper.voucherRetained = true
    }

}
