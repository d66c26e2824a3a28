/*
 * Two-Boolean loading callback: when show is true it shows the old-style brand loading over the
 * wrapper's activity; otherwise it hides the loading.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ui.Utils.CJPayDyBrandLoadingUtils

internal class DefaultLoadingTask(
    private val defaultListener: (() -> Unit)?,
    private val wrapper: CJPaySignOnlyWrapper
) : Function2<Boolean, Boolean, Unit> {

    override fun invoke(show: Boolean, isSign: Boolean) {
        // The optional listener runs on every call, both show and hide, before the loading state
        // changes.
        defaultListener?.invoke()
        if (show) {
            CJPayDyBrandLoadingUtils.showOldLoading(wrapper.activity)
        } else {
            CJPayDyBrandLoadingUtils.hideLoading()
        }
    }
}
