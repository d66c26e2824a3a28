/*
 * Callback run with a reloaded trade-create response. If the shared flag shows the user was in
 * password setup and the response reports a password, it marks the wrapper's home page ready. In
 * either case it then shows the toast and hides the loading views.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.component.CJToast
import com.android.ttcjpaysdk.integrated.counter.data.unifypay.ICJUnifyPayTradeCreateResp
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import kotlin.jvm.internal.Ref

internal class PrePayResultReloadExpandAction(
        private val wasInSetPwd: Ref.BooleanRef,
        private val wrapper: CJUnifyPayHomePageWrapperV2,
        private val msg: String,
        private val toastStyleType: Ref.IntRef
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // A null argument is accepted and counts as no password; an argument of any other type
        // throws ClassCastException.
        val resp = p1 as ICJUnifyPayTradeCreateResp?
        if (wasInSetPwd.element) {
            // the reloaded render info tells whether the user has a password now
            val hasPass = resp != null && resp.unifyCashierRenderInfo?.user_info?.hasPass() == true
            CJLogger.i("CJUnifyPayHomePageWrapperV2", "SUCCESS_AND_RELOAD_TO_EXPAND reload finish, hasPass: ${hasPass}")
            // When no password is reported, the ready flag is left unchanged rather than set to
            // false.
            if (hasPass) {
                wrapper.isHomePageReady = true
            }
        }

        // The style is read from the shared holder when the callback runs, so changes made after
        // construction are seen.
        CJToast.showToast(wrapper.activity, msg, styleType = toastStyleType.element)
        wrapper.uiModule.hideAllLoadingViews()
    }
}
