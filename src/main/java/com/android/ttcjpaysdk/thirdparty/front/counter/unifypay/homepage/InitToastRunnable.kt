/*
 * Shows a toast with the given message on the wrapper's activity when run.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils

class InitToastRunnable(
    private val wrapper: CJUnifyPayHomePageWrapperV2,
    private val message: String
) : Runnable {
    override fun run() {
        CJPayBasicUtils.displayToast(wrapper.activity, message)
    }
}
