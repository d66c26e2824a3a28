/*
 * Shows a back-press dialog on the homepage whose buttons are handled by
 * BackPressedNativeLeftListener and BackPressedNativeRightListener. Without a current fragment to
 * host it, the cashier exits with code 104 instead.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

class OnBackPressedNativeDialogRunnable(private val wrapper: CJUnifyPayHomePageWrapper, private val content: String, private val leftText: String, private val rightText: String) : Runnable {
    override fun run() {
        val fragment = wrapper.currentFragment()
        if (fragment != null) {
            val dyStandardBuilder = CJPayDialogUtils.getDyStandardBuilder(wrapper.activity)
            dyStandardBuilder.setContent(content)
            val builder = dyStandardBuilder.checkTimer(true)
            builder.setLeftText(leftText)
            builder.setLeftListener(BackPressedNativeLeftListener(wrapper))
            builder.setRightText(rightText)
            builder.setRightListener(BackPressedNativeRightListener(wrapper))
            fragment.showCommonDialog(builder)
        } else {
            CJLogger.w("CJUnifyPayHomePageWrapper", "native挽回弹窗启动失败，退出收银台")
            wrapper.exitCashier(104, null)
        }
        // This runs after both branches, so the show is reported even when the cashier exits.
        wrapper.pageMonitor.reportKeepPopShow()
    }
}
