/*
 * Click handler for agreement text that reports one fixed click event through the wrapper's event
 * reporter, whatever text it receives.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

internal class RefreshAgreementsReadClick(
    private val wrapper: CJPaySignOnlyWrapper
) : Function1<String, Unit> {

    override fun invoke(text: String) {
        wrapper.eventReporter.reportClickEvent(
            "协议",
            "click_read_agreement",
            "a24331.b353402.c77943.d28735",
            true
        )
    }
}
