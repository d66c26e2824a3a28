/*
 * Runnable that builds a two-button dialog from the given text on the wrapper's activity and shows
 * it through the home page fragment. Its left button goes to NativeDialogLeftListener, which
 * carries the target state, and its right button goes to NativeDialogRightListener.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/**
 * Shows the native retention dialog; goes back to the given state when the home page fragment is missing.
 */
class BackToPreviousDialogTask(private val wrapper: CJUnifyPayHomePageWrapperV2, private val state: UnifyPayHomepageState, private val content: String, private val leftText: String, private val rightText: String) : Runnable {
  override fun run() {
    val fragment = wrapper.findHomePageFragment()
    if (fragment != null) {
      val builder = CJPayDialogUtils.getDyStandardBuilder(wrapper.activity)
      builder.setContent(content)
      val dialogBuilder = builder.also {
        it.setLeftText(leftText)
        it.setLeftListener(NativeDialogLeftListener(wrapper, state))
        it.setRightText(rightText)
        it.setRightListener(NativeDialogRightListener(wrapper))
      }
      fragment.showCommonDialog(dialogBuilder)
    } else {
      CJLogger.w("CJUnifyPayHomePageWrapperV2", "native挽回弹窗启动失败，返回到上一页")
      // With no fragment, the state switch that the left button would make happens at once, using
      // the same two calls in the same order.
      wrapper.decideCurrentHomepageState(state, false)
      wrapper.handleHomepageState(null)
    }
    // This runs on both branches, so a pop-show is reported even when no dialog could be shown.
    wrapper.pageMonitor.reportKeepPopShow()
  }
}
