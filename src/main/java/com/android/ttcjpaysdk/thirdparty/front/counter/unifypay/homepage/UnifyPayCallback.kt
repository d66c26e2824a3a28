/*
 * Turns the unify pay process's callbacks into changes on the home page wrapper: page visibility,
 * loading views, tracking extras, finishing payment, recreating the trade, or handing off to the
 * pre-verify manager and adapter proxy. State changes toggle visibility and loading. The result
 * callbacks first reset views where needed, then pick an outcome from the result enum or the
 * response code. In onQueryEnd the pre-verify manager gets the first say, and only then does the
 * code choose between logging, finishing, recreating the trade, a button dialog or a toast.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.component.CJLoading
import com.android.ttcjpaysdk.base.ui.component.CJToast
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyDoubleCheckResult
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessState
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPrePayContext
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/**
 * Keeps no state of its own; every decision reads or writes wrapper fields such as extraParams and
 * tradeConfirmResp.
 */
internal class UnifyPayCallback(
    private val wrapper: CJUnifyPayHomePageWrapperV2
) : CJUnifyPayProcessCallback {

    override fun onStateChange(state: CJUnifyPayProcessState) {
        CJLogger.i(TAG, "unifyPayCallback onStateChange, state=${state.name}")
        when (state) {
            CJUnifyPayProcessState.DOUBLE_CHECK_START -> {
                wrapper.setPageVisible(true)
                CJUnifyPayHomePageWrapperV2.showHomepageIfNotVerified(wrapper)
            }

            CJUnifyPayProcessState.DOUBLE_CHECK_SUCCESS -> {
                CJUnifyPayHomePageWrapperV2.showHomepageIfNotVerified(wrapper)
                wrapper.setPageVisible(true)
            }

            CJUnifyPayProcessState.DOUBLE_CHECK_FAILED -> {
                wrapper.setPageVisible(false)
            }

            CJUnifyPayProcessState.TRADE_CONFIRM_START -> {
                wrapper.setPageVisible(true)
                // 支付打点相关信息
                wrapper.extraParams["recommend_type"] = wrapper.operationManager?.getRecommendType() ?: ""
                wrapper.extraParams["is_choose_recommend_info"] = wrapper.operationManager?.isChooseRecommendInfo()?.toString() ?: ""
                wrapper.extraParams["is_show_recommend_info"] = wrapper.operationManager?.isShowRecommendInfo()?.toString() ?: ""
            }

            CJUnifyPayProcessState.TRADE_CONFIRM_END -> {
                wrapper.setPageVisible(false)
                // Views are reset here only for third-party methods; other methods keep their
                // views at this point.
                if (wrapper.getMethodTuple()?.isThirdPayment() == true) {
                    wrapper.resetViews()
                }
            }

            CJUnifyPayProcessState.TRADE_QUERY_START -> {
                wrapper.setPageVisible(true)
                if (wrapper.getMethodTuple()?.isThirdPayment() == true) {
                    wrapper.uiModule.showLoading(
                        style = CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DUAL_COLOR_BALL
                    )
                }
            }

            CJUnifyPayProcessState.TRADE_QUERY_END -> {
                wrapper.setPageVisible(false)
                // The also block ignores uiModule and dismisses the double-color-ball loading on
                // the CJLoading singleton; the module's own loading views are hidden next.
                wrapper.uiModule.also { CJLoading.getInstance().dismissStdDoubleColorBallLoading() }
                wrapper.uiModule.hideAllLoadingViews()
            }
        }
    }

    override fun onPayResult(code: Int, param: Map<String, String>?) {
        CJLogger.i(TAG, "unifyPayCallback onPayResult, code=$code")
        wrapper.setPageVisible(false)
        wrapper.resetViews()
        // The parameters are copied into a mutable map, and null stays null.
        wrapper.onFinishPayment(code, param?.toMutableMap())
    }

    override fun onProcessFinish(
        message: String?,
        resp: ICJUnifyPayTradeConfirmResp?
    ) {
        wrapper.resetViews()
        CJLogger.i(TAG, "unifyPayCallback onTradeConfirmIntegratedFail $message")
        // A null message goes to the pre-verify manager. A non-null one reaches the adapter proxy
        // only when no pre-verify is in progress, and there HandlePayResultCallback finishes with
        // 104.
        if (message == null) {
            wrapper.preVerifyManager.handleTradeConfirmNoMessage()
            return
        }

        if (wrapper.preVerifyManager.isPreVerifyHandling()) {
            return
        }

        // If adapterProxy is null, nothing more happens after the view reset.
        wrapper.adapterProxy?.handleTradeConfirmFail(resp, wrapper.activity, HandlePayResultCallback(wrapper))
    }

    override fun onDoubleCheckResult(
        result: CJUnifyDoubleCheckResult,
        message: String?,
        resp: ICJUnifyPayTradeConfirmResp?,
        context: CJUnifyPrePayContext
    ) {
        CJLogger.i(TAG, "unifyPayCallback onQueryFail result:$result")
        // 清除卡片的loading
        wrapper.resetViews()
        // BLOCK finishes with 102 and SELECT_OTHER_PAYMENT_METHOD recreates the trade without a
        // code; any other result only leaves the views reset.
        when (result) {
            CJUnifyDoubleCheckResult.BLOCK -> {
                wrapper.onFinishPayment(102, null)
            }

            else -> {
                if (result == CJUnifyDoubleCheckResult.SELECT_OTHER_PAYMENT_METHOD) {
                    wrapper.reCreateTrade(null)
                }
            }
        }
    }

    override fun onQueryEnd(
        code: String?,
        respAny: Any?,
        isPreVerifyHandle: Boolean,
        payParams: CJUnifyPayProcessParams?
    ) {
        // A response of any other type becomes null, which also clears tradeConfirmResp on the
        // wrapper.
        val resp = respAny as? ICJUnifyPayTradeConfirmResp
        CJLogger.i(TAG, "unifyPayCallback onPayResponse code:$code")
        wrapper.tradeConfirmResp = resp
        // Only the listed codes keep the card views; any other code, including null, resets them
        // before routing. For example, CA5002 is reset here and then still reaches reCreateTrade
        // below.
        when (code) {
            "CD000000",
            "CD002501",
            "CD005008",
            "CD005028",
            "CA5001",
            "CD000410",
            "CD000411",
            "CA0000" -> {
                // views are kept for these codes
            }

            // 清除卡片的loading
            else -> {
                wrapper.resetViews()
            }
        }
        // 预验处理逻辑
        if (resp != null && wrapper.preVerifyManager.handleCashierResult(resp.unifyCashierResult)) {
            CJLogger.i(TAG, "unifyPayCallback onPayResponse preVerifyManager handled")
            return
        }
        if (isPreVerifyHandle) {
            CJLogger.i(TAG, "unifyPayCallback onPayResponse preVerifyManager handled")
            return
        }
        // 支付逻辑
        when (code) {
            "CD000000" -> {
                CJLogger.i(TAG, "unifyPayCallback onPayResponse payProcess handled")
            }

            "CD002501" -> {
                CJLogger.i(TAG, "unifyPayCallback onPayResponse payProcess handled")
            }

            "GW400008" -> {
                wrapper.onFinishPayment(108, null)
            }

            "CA5001",
            "CA5002",
            "CD000411",
            "CD000410",
            "CD005008",
            "CD005028" -> {
                wrapper.reCreateTrade(code)
            }

            else -> {

                val buttonInfo: CJPayButtonInfo? = resp?.unifyCashierResult?.button_info

                // When the wrapper handles the button info, the toast and the finish are both
                // skipped.
                val handled = wrapper.handleButtonInfoWithLynxOrNativeIfNeeded(buttonInfo, payParams)
                if (handled) {
                    CJLogger.i(TAG, "unifyPayCallback onPayResponse handled by dialog")
                    return
                }

                CJLogger.i(TAG, "code:$code + msg:${resp?.unifyCashierResult?.msg}")
                val msg = resp?.unifyCashierResult?.msg
                // A non-empty message is shown as a toast and the payment stays open; a null or
                // empty message, such as an empty string, finishes with 102.
                if (!msg.isNullOrEmpty()) {
                    CJToast.showToast(wrapper.activity, msg)
                } else {
                    wrapper.onFinishPayment(102, null)
                }
            }
        }
    }

    /** A retry after the double check had nothing to send: the page stays as it is, without loading. */
    override fun onProcessFail() {
        wrapper.resetViews()
    }

    private companion object {
        /**
         * Logs use the wrapper's class name as their tag.
         */
        private const val TAG = "CJUnifyPayHomePageWrapperV2"
    }

}
