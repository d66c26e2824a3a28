/*
 * Callback that ignores its argument, shows the message as a toast in the style held at call time,
 * then hides the loading views.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.component.CJToast
import kotlin.jvm.internal.Ref

internal class PrePayResultToastDialogAction(
        private val wrapper: CJUnifyPayHomePageWrapperV2,
        private val msg: String,
        private val toastStyleType: Ref.IntRef
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        CJToast.showToast(wrapper.activity, msg, styleType = toastStyleType.element)
        wrapper.uiModule.hideAllLoadingViews()
    }
}
