/*
 * A Runnable that shows its fixed message as a toast on the wrapper's activity each time it runs.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils

class ShowInitToastRunnable(private val homePageWrapper: CJUnifyPayHomePageWrapper, private val message: String): Runnable {
    override fun run() {
        CJPayBasicUtils.displayToast(homePageWrapper.activity, message)
    }
}
