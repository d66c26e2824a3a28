/*
 * Callback that ignores its argument and only asks the wrapper's UI module to hide its loading
 * views.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

internal class PrePayResultDialogAction(
        private val wrapper: CJUnifyPayHomePageWrapperV2
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        wrapper.uiModule.hideAllLoadingViews()
    }
}
