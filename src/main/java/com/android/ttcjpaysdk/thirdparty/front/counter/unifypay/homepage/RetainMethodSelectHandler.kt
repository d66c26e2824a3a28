/*
 * Applies a method chosen in the retain flow. An expanded homepage moves to the confirm state, the
 * pay process is asked for the front home page module, and the chosen tuple is applied. The tuple
 * is then refreshed unless a degrade switch is on.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayMethodModuleParams

/**
 * 保留支付并刷新的回调处理
 * @param wrapper UnifyPay的wrapper实现
 */
class RetainMethodSelectHandler(val wrapper: CJUnifyPayHomePageWrapperV2) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        // A null result gives null params, so updateMethodTuple receives null; a value of any
        // other type makes this cast throw.
        val bundleParams = result as CJUnifyPayMethodModuleParams?
        // 如果在展开状态, 切换为确认支付状态
        if (wrapper.homepageState == UnifyPayHomepageState.EXPAND_STATE) {
            wrapper.homepageState = UnifyPayHomepageState.CONFIRM_STATE
        }
        wrapper.standardPayProcess.getFrontHomePageUIModule(null)

        wrapper.methodModule.updateMethodTuple(bundleParams?.methodTuple)

        // The switch defaults to false, so refreshMethodTuple runs unless this setting is
        // explicitly enabled.
        if (!CJPaySettingsManager.getInstance().getSettingBoolean("cjpay_degrade_settings", "3450_unify_retain_voucher", false)) {
            wrapper.refreshMethodTuple()
        }
    }

}
