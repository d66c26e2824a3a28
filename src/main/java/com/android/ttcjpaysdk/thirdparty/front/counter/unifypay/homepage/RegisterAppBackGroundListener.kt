/*
 * Implements OnAppBackGroundListener with one callback that only writes an info log line for each
 * background or foreground change; it keeps no state and changes nothing else.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.bytedance.caijing.sdk.infra.base.api.env.OnAppBackGroundListener
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/** Registered by the home page with the host service while it shows; logs the app going to and from the background. */
class RegisterAppBackGroundListener : OnAppBackGroundListener {
    override fun onAppBackGroundChanged(isBackground: Boolean) {
        CJLogger.i("CJUnifyPayHomePageWrapperV2", "onAppBackGroundChanged isBackground:$isBackground")
    }
}
