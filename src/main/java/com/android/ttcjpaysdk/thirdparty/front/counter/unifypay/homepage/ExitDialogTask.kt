/*
 * Runnable that builds a two-button dialog from the given text on the wrapper's activity and shows
 * it through the home page fragment. The wrapper's back-press left and right click handlers are
 * set on its buttons.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/**
 * Shows the native retention dialog; leaves the cashier when the home page fragment is missing.
 */
class ExitDialogTask(private val wrapper: CJUnifyPayHomePageWrapperV2, private val content: String, private val leftText: String, private val rightText: String) : Runnable {
  override fun run() {
    val fragment = wrapper.findHomePageFragment()
    if (fragment != null) {
      val builder = CJPayDialogUtils.getDyStandardBuilder(wrapper.activity)
      builder.setContent(content)
      val dialogBuilder = builder.also {
        it.setLeftText(leftText)
        it.setLeftListener(CJUnifyPayHomePageWrapperV2OnBackPressedLeftClick(wrapper))
        it.setRightText(rightText)
        it.setRightListener(CJUnifyPayHomePageWrapperV2OnBackPressedRightClick(wrapper))
      }
      fragment.showCommonDialog(dialogBuilder)
    } else {
      CJLogger.w("CJUnifyPayHomePageWrapperV2", "native挽回弹窗启动失败，退出收银台")
      // Without a fragment, the payment is finished with code 104 and null extra data instead of
      // showing the dialog.
      wrapper.onFinishPayment(104, null)
    }
    // This is reported on both branches, so a pop-show is logged even when the dialog was never
    // displayed.
    wrapper.pageMonitor.reportKeepPopShow()
  }
}
