/*
 * Callback run with a reloaded trade-create response. It reads the shared password-setup flag when
 * invoked, so it sees the flag's latest value. If the flag is set and the response reports a
 * password, it marks the wrapper's home page ready. It shows no toast and leaves the loading views
 * alone.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.integrated.counter.data.unifypay.ICJUnifyPayTradeCreateResp
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import kotlin.jvm.internal.Ref

internal class PrePayResultSetPwdReloadAction(
        private val wasInSetPwd: Ref.BooleanRef,
        private val wrapper: CJUnifyPayHomePageWrapperV2
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // Null means no response and yields no password; any other type throws.
        val resp = p1 as ICJUnifyPayTradeCreateResp?
        if (wasInSetPwd.element) {
            // the reloaded render info tells whether the user has a password now
            val hasPass = resp != null && resp.unifyCashierRenderInfo?.user_info?.hasPass() == true
            CJLogger.i("CJUnifyPayHomePageWrapperV2", "SUCCESS_AND_PAY reload finish, hasPass: ${hasPass}")
            if (hasPass) {
                wrapper.isHomePageReady = true
            }
        }
    }
}
