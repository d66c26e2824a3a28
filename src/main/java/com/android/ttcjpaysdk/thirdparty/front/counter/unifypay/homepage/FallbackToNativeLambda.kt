/*
 * Fallback callback that runs the native button-info handler at most once per shared
 * Ref.BooleanRef flag.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import kotlin.jvm.internal.Ref

class FallbackToNativeLambda(
    private val hasFallbackToNative: Ref.BooleanRef,
    private val wrapper: CJUnifyPayHomePageWrapper,
    private val buttonInfo: CJPayButtonInfo,
    private val buttonInfoSessionParams: CJUnifyPayProcessParams?
) : () -> Unit {

    override fun invoke() {
        hasFallbackToNative.let {
            // The flag is set before the report and the handler run, so a later invoke sharing the
            // same BooleanRef does nothing.
            if (!it.element) {
                it.element = true
                CJUnifyPayEventUtils.reportEvent("wallet_rd_lynx_fallback_to_ntv", null)
                wrapper.handleButtonInfoNative(buttonInfo, buttonInfoSessionParams)
            }
        }
    }
}
