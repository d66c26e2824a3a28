/*
 * Decides whether a second-confirmation dialog must appear before the caller's flow continues. If
 * it need not, the code calls onContinue directly; if it must, it shows a dialog whose buttons
 * call it. The dialog is shown only when the render info for globalDataId is a "high_recommend"
 * sign prompt and the merchant is in the settings merchant list. Every path clears needCheckAgain,
 * so each manager instance shows the dialog at most once and later calls just continue.
 * Impressions and button clicks are reported through CJUnifyPayEventUtils.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.base.ui.component.dialog.CJPayStdUIDialog
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher
import org.json.JSONObject

/**
 * 二次确认弹窗
 */
class CJUnifyPayCheckAgainDialogManager {

    // 是否还需要再次弹出二次确认弹窗
    @JvmField
    var needCheckAgain = true

    fun showCheckAgainDialog(
        activity: FragmentActivity,
        globalDataId: Long,
        blockSecondaryContinue: Boolean,
        onContinue: () -> Unit
    ) {
        // Once this flag is cleared, every later call skips all checks and continues straight
        // away.
        if (!needCheckAgain) {
            onContinue.invoke()
            return
        }

        // 是否展示二次确认弹窗
        val showInfo = CJUnifyPayGlobalData.globalDataMap[globalDataId]?.renderInfo
            ?.pay_and_x_show_info
        // A missing global data entry, render info or show info also lands here. Clearing the flag
        // stops these checks from running again on this instance.
        if (showInfo == null
            || showInfo.show_type != "high_recommend"
            || showInfo.type != "sign"
        ) {
            needCheckAgain = false
            onContinue.invoke()
            return
        }

        // 商户是否在二次确认配置中
        val config = CJPaySettingsManager.getInstance().getsSignBizConfig()
            .confirm_need_check_again_config
        // A null merchant list becomes empty, so no merchant matches and the flow continues
        // without a dialog.
        val merchantIds = config.merchant_ids ?: emptyList()
        // Missing render or merchant info falls back to an empty id.
        val merchantId = CJUnifyPayGlobalData.globalDataMap[globalDataId]?.renderInfo?.merchant_info
            ?.merchant_id ?: ""
        if (!merchantIds.contains(merchantId)) {
            needCheckAgain = false
            onContinue.invoke()
            return
        }

        // 获取配置的文案
        val dialogContent = config.alert_contents
        // Each text falls back on its own to a bundled string resource when alert_contents or that
        // field is null. The right button becomes the primary (confirm) action and the left button
        // the secondary (continue) action.
        val confirmText = dialogContent?.right_btn
            ?: CJResourceFetcher.getString(activity, 1174930374)
        val continueText = dialogContent?.left_btn
            ?: CJResourceFetcher.getString(activity, 1174930373)
        val title = dialogContent?.title
            ?: CJResourceFetcher.getString(activity, 1174930375)
        val content = dialogContent?.content
            ?: CJResourceFetcher.getString(activity, 1174930372)

        // 构建弹窗
        val builder = CJPayStdUIDialog.Builder(activity).apply {
            setTitle(title)
            dialog.titleTextBold = true
            setContent(content)
            dialog.contentCenterHorizontal = true
            setOp(
                confirmText,
                continueText,
                object : CJPayStdUIDialog.DialogOpListener {
                    // The primary button always continues first, then logs the click with its
                    // label.
                    override fun onPrimaryOpClick() {
                        onContinue.invoke()
                        val params = JSONObject()
                        params.safePut("button_name", confirmText)
                        CJUnifyPayEventUtils.onEvent(
                            "wallet_withhold_sign_double_check_pop_click",
                            params
                        )
                    }

                    override fun onSecondaryOpClick() {
                        // When blockSecondaryContinue is true, the secondary button only logs the
                        // click and the caller's flow does not advance.
                        if (!blockSecondaryContinue) {
                            onContinue.invoke()
                        }
                        val params = JSONObject()
                        params.safePut("button_name", continueText)
                        CJUnifyPayEventUtils.onEvent(
                            "wallet_withhold_sign_double_check_pop_click",
                            params
                        )
                    }
                }
            )
            dialog.apply {
                primaryOpTextBold = true
                secondaryOpTextBold = false
                boldEnableToAttrs = true
            }
        }

        // 弹窗展示
        builder.build().showSafely(activity)
        // The flag is cleared right after showing, so later calls on this instance continue
        // directly whichever button is pressed.
        needCheckAgain = false
        // 打点
        CJUnifyPayEventUtils.onEvent(
            "wallet_withhold_sign_double_check_pop_imp",
            null
        )
    }
}
