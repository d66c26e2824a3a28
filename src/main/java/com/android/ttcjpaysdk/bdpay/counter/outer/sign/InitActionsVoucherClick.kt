/*
 * Shows the voucher panel when the sign info response asks for the voucher page, then logs the
 * click. The panel is created once, cached on the wrapper and reused by later clicks.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.view.View
import com.android.ttcjpaysdk.base.ktextension.showSafely

internal class InitActionsVoucherClick(
    private val wrapper: CJPaySignOnlyWrapper
) : (View) -> Unit {

    override fun invoke(view: View) {
        val voucherPage = wrapper.signInfoResponse
            ?.promotion_voucher_info
            ?.is_show_voucher_page
        // A missing response, or a flag that is false or null, returns early: nothing is shown and
        // no click is logged.
        if (voucherPage != true || wrapper.signInfoResponse == null) {
            return
        }
        // The panel and its close, confirm and agreement listeners are set up only on the first
        // qualifying click; later clicks reuse the same instance.
        if (wrapper.voucherPanel == null) {
            wrapper.voucherPanel = CJPayVoucherPanel(
                context = wrapper.activity,
                lastSignResponse = wrapper.signInfoResponse!!
            ).apply {
                closeListener = VoucherPageDismissAction(this, wrapper)
                confirmListener = VoucherPageConfirmAction(this, wrapper)
                agreementListener = VoucherPageTextAction(wrapper)
            }
        }
        wrapper.voucherPanel?.let {
            // If the panel is already showing, showing it again and the discount-page log are
            // skipped, but the click itself is still logged below.
            if (!it.isShowing) {
                it.showSafely(wrapper.activity)
                wrapper.logger.uploadDiscountPageShow(null)
            }
        }

        wrapper.logger.uploadWithholdOpenPageClick(
            buttonName = "营销", "click_check_voucher_list","a24331.b353402.c77943.d508687", true
        )
    }
}
