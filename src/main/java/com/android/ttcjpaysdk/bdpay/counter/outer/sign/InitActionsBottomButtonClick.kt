/*
 * Bottom-button handler: runs the wrapper's bottom-button logic first, then logs the click. The
 * button text is read after that logic has run.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ui.widget.LoadingButton

internal class InitActionsBottomButtonClick(
    private val wrapper: CJPaySignOnlyWrapper
) : (LoadingButton) -> Unit {

    override fun invoke(view: LoadingButton) {
        wrapper.onBottomButtonClick()
        wrapper.logger.uploadWithholdOpenPageClick(
            wrapper.bottomButton.buttonText,
            "click_bottom_button",
            "a24331.b353402.c77943.d722599",
            true
        )
    }
}
