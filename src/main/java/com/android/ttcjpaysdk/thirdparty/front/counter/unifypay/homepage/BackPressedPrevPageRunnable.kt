/*
 * Asks for confirmation when the user backs out toward an earlier homepage state. The left button
 * goes back to that state and the right button stays on the current page. Without a current
 * fragment there is no host for the dialog, so the state change is applied at once.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

class BackPressedPrevPageRunnable(private val wrapper: CJUnifyPayHomePageWrapper, private val content: String, private val leftText: String, private val rightText: String, private val state: UnifyPayHomepageState) : Runnable {
    override fun run() {
        val fragment = wrapper.currentFragment()
        if (fragment != null) {
            val dyStandardBuilder = CJPayDialogUtils.getDyStandardBuilder(wrapper.activity)
            dyStandardBuilder.setContent(content)
            val builder = dyStandardBuilder.checkTimer(true)
            builder.setLeftText(leftText)
            builder.setLeftListener(BackPressedPrevPageLeftListener(wrapper, state))
            builder.setRightText(rightText)
            builder.setRightListener(BackPressedPrevPageRightListener(wrapper))
            fragment.showCommonDialog(builder)
        } else {
            CJLogger.w("CJUnifyPayHomePageWrapper", "native挽回弹窗启动失败，返回到上一页")
            wrapper.updateHomepageState(state, false)
            wrapper.dispatchHomepageState(null)
        }
        // This runs after both branches, so the show event is counted even when no dialog
        // appeared.
        wrapper.pageMonitor.reportKeepPopShow()
    }
}
