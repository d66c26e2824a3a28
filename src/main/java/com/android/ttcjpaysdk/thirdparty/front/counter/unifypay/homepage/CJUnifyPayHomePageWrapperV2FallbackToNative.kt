/*
 * Fallback callback that acts only on its first invocation: it sets the shared flag, logs a
 * fallback event, and asks the wrapper to handle the button info natively with the session params.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import kotlin.jvm.internal.Ref

class CJUnifyPayHomePageWrapperV2FallbackToNative(private val hasFallbackToNative: Ref.BooleanRef,
                                                   private val wrapper: CJUnifyPayHomePageWrapperV2,
                                                   private val buttonInfo: CJPayButtonInfo,
                                                   private val buttonInfoSessionParams:CJUnifyPayProcessParams?) : () -> Unit {
    override fun invoke() {
        // The flag is a shared Ref.BooleanRef, so later calls from any holder of the same ref do
        // nothing.
        if (!hasFallbackToNative.element) {
            hasFallbackToNative.element = true
            CJUnifyPayEventUtils.onEvent("wallet_rd_lynx_fallback_to_ntv", null)
            wrapper.handleButtonInfo(buttonInfo, buttonInfoSessionParams)
        }
    }
}
