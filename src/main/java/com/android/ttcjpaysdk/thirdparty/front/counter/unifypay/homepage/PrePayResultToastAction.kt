/*
 * Callback that ignores its argument, shows the given message as a toast, then hides the wrapper's
 * loading views.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.component.CJToast
import kotlin.jvm.internal.Ref

internal class PrePayResultToastAction(
        private val wrapper: CJUnifyPayHomePageWrapperV2,
        private val msg: String,
        private val toastStyleType: Ref.IntRef
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // The toast style comes from the shared holder's value at call time.
        CJToast.showToast(wrapper.activity, msg, styleType = toastStyleType.element)
        wrapper.uiModule.hideAllLoadingViews()
    }
}
