package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ui.component.CJLoading
import com.android.ttcjpaysdk.base.ui.component.CJToast
import com.android.ttcjpaysdk.base.ui.component.dialog.CJPayStdUIDialog
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyTradeCreateScene
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateModel
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyDoubleCheckResult
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessState
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPrePayContext
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJButtonInfoLynxHelper
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * 统一支付-收银台首页的Wrapper, 统一化收银台按钮点击后的回调处理
 */
class CJUnifyPayHomePageWrapper {

    /**
     * 前验流程：按需确定前验策略，非内嵌时启动前验，然后刷新首页
     */
    class StartPreVerifyFlow(
        private val preVerifyStrategy: Ref.ObjectRef<PreVerifyTypeStrategy?>,
        val wrapper: CJUnifyPayHomePageWrapper,
        private val extraData: JSONObject?,
        private val popSource: String
    ) : () -> Unit {
        override fun invoke() {
            with(wrapper) {
                // The strategy is resolved only on the first invocation. The Ref is shared, so
                // later invocations and other holders of the same Ref reuse the chosen strategy.
                if (preVerifyStrategy.element == null) {
                    preVerifyStrategy.element = preVerifyManager
                        .createStrategy(
                            preVerifyManager.resolveType(null)
                        )
                }
                // 启动 FrontPreVerify
                val currentStrategy = preVerifyStrategy.element
                // An embedded strategy, or one that stayed null, does not start pre-verify here.
                // The refresh below still runs in every case, and always with
                // isCurrentTypeEmbedded = false.
                if (currentStrategy != null && !currentStrategy.isEmbedded()) {
                    CJLogger.i("CJUnifyPayHomePageWrapper", "isCurrentTypeEmbedded false, startPreVerify")
                    preVerifyManager.startPreVerify(
                        type = currentStrategy.preVerifyType,
                        popSource = popSource,
                        extraData = extraData
                    )
                }

                // 刷新 FrontPreVerify 状态
                refreshPreVerifyStrategy(
                    preVerifyStrategy.element,
                    isCurrentTypeEmbedded = false,
                    null,
                    extraData = extraData
                )
            }
        }
    }

    /**
     * 业务方对于统一支付的callback，需要根据用户交易的流程，选择性的执行一些收银台关闭、业务方重试流程展示等动作；
     */
    inner class UnifyPayCallback : CJUnifyPayProcessCallback {
        override fun onStateChange(state: CJUnifyPayProcessState) {
            CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onStateChange, state=${state.describe()}")
            when (state) {
                CJUnifyPayProcessState.TRADE_CONFIRM_START -> {
                    setHomePageVisible(true)
                    // When operationManager is null, the three recommend fields are written as
                    // empty strings rather than omitted.
                    paramMap["recommend_type"] = operationManager?.recommendType() ?: ""
                    paramMap["is_choose_recommend_info"] =
                        operationManager?.isChooseRecommend()?.toString() ?: ""
                    paramMap["is_show_recommend_info"] =
                        operationManager?.isShowRecommend()?.toString() ?: ""
                }

                CJUnifyPayProcessState.TRADE_CONFIRM_END -> {
                    setHomePageVisible(false)
                    // For third-party payment methods the pending dialog is closed as soon as
                    // confirm ends. For other methods it stays up.
                    val currentMethod = currentMethodTuple()
                    if (currentMethod?.isThirdPayment() == true) {
                        dismissPendingDialog()
                    }
                }

                CJUnifyPayProcessState.TRADE_QUERY_START -> {
                    setHomePageVisible(true)
                    val currentMethod = currentMethodTuple()
                    if (currentMethod?.isThirdPayment() == true) {
                        // Only third-party payments show the dual-color-ball loading while the
                        // trade is queried.
                        uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DUAL_COLOR_BALL)
                    }
                }

                CJUnifyPayProcessState.TRADE_QUERY_END -> {
                    setHomePageVisible(false)
                    // Both the standard double-color-ball loading and the module's own loading are
                    // cleared, since the query may have shown either one.
                    CJLoading.getInstance().dismissStdDoubleColorBallLoading()
                    uiModule.clearLoading()
                }

                CJUnifyPayProcessState.DOUBLE_CHECK_START -> {
                    setHomePageVisible(true)
                    showUIModuleIfNotVerified()
                }

                CJUnifyPayProcessState.DOUBLE_CHECK_SUCCESS -> {
                    // The loading is updated first, then the module is shown if not verified, and
                    // only then is the home page made visible.
                    uiModule.updateLoading(null, true)
                    showUIModuleIfNotVerified()
                    setHomePageVisible(true)
                }

                CJUnifyPayProcessState.DOUBLE_CHECK_FAILED -> {
                    setHomePageVisible(false)
                }
            }
        }

        override fun onPayResult(code: Int, map: Map<String?, String?>?) {
            CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onPayResult, code=$code")
            // The home page is hidden and any pending dialog is closed before finishing, so
            // nothing stays on screen with the result.
            setHomePageVisible(false)
            dismissPendingDialog()
            finishWithResult(code, map)
        }

        override fun onPayResponse(
            code: String?,
            resp: ICJUnifyPayTradeConfirmResp?,
            handledByPreVerify: Boolean,
            params: CJUnifyPayProcessParams,
            context: CJUnifyPrePayContext
        ) {
            CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onPayResponse code:$code")
            tradeConfirmResp = resp
            // CD002501 and CD000000 are only logged further down, and the other five are passed to
            // handlePayError. For these seven codes the pending dialog stays up. Every other code,
            // including null, GW400008 and CA5002, dismisses it first.
            if (code != "CD002501" && code != "CD000000" && code != "CD005008" &&
                code != "CD005028" && code != "CA5001" && code != "CD000410"
                && code != "CD000411"
            ) {
                dismissPendingDialog()
            }
            // Pre-verify gets the response before any code-specific handling. The dismiss decision
            // above has already run by the time this returns early.
            if (resp != null && preVerifyManager.handleResult(resp.unifyCashierResult)) {
                CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onPayResponse preVerifyManager handled")
                return
            }
            // When the process flags the response as handled by pre-verify, none of the code
            // branches below run.
            if (handledByPreVerify) {
                CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onPayResponse preVerifyManager handled")
                return
            }
            when (code) {
                "CD002501" -> CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onPayResponse payProcess handled")
                "CD000000" -> CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onPayResponse payProcess handled")
                "CD005008", "CD005028", "CA5001", "CD000410", "CD000411" -> handlePayError(code)
                "GW400008" -> finishWithResult(108, null)
                "CA5002" -> handlePayError(code)
                else -> {
                    val btnInfo = resp?.unifyCashierResult?.button_info
                    var fallbackHandled = false
                    // The `&&` short-circuits, so handleNative runs here only when the Lynx helper
                    // returns false. The toast-or-finish branch is reached only when both the
                    // helper and handleNative return false.
                    if (!CJButtonInfoLynxHelper.handleButtonInfo(
                            activity, btnInfo,
                            {
                                handleNative(btnInfo, params)
                            }, {
                                // 回退到原生处理只执行一次
                                if (!fallbackHandled) {
                                    fallbackHandled = true
                                    handleNative(btnInfo, params)
                                }
                            }
                        ) && !handleNative(btnInfo, params)
                    ) {
                        CJLogger.i("CJUnifyPayHomePageWrapper", "code:$code + msg:$resp?.msg")
                        // A non-empty server message is only shown as a toast and the cashier
                        // stays open. Without a message it finishes with 102.
                        if (!resp?.unifyCashierResult?.msg.isNullOrEmpty()) {
                            CJToast.toast(activity, resp?.unifyCashierResult?.msg)
                        } else {
                            finishWithResult(102, null)
                        }
                    } else {
                        CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onPayResponse handled by dialog")
                    }
                }
            }
        }

        override fun onQueryFail(
            result: CJUnifyDoubleCheckResult,
            code: String?,
            resp: ICJUnifyPayTradeConfirmResp?,
            context: CJUnifyPrePayContext
        ) {
            CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onQueryFail result:$result")
            dismissPendingDialog()
            // Results other than BLOCK and SELECT_OTHER_PAYMENT_METHOD only dismiss the pending
            // dialog.
            when (result) {
                CJUnifyDoubleCheckResult.BLOCK -> {
                    finishWithResult(102, null)
                }

                CJUnifyDoubleCheckResult.SELECT_OTHER_PAYMENT_METHOD -> {
                    handlePayError(null)
                }

                else -> {
                }
            }
        }

        override fun onTradeConfirmIntegratedFail(
            code: String?,
            resp: ICJUnifyPayTradeConfirmResp?,
            context: CJUnifyPrePayContext
        ) {
            dismissPendingDialog()
            CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onTradeConfirmIntegratedFail $code")
            // A null code only clears pre-verify state. Otherwise pre-verify is offered a null
            // result first, and the adapter handles the failure only when pre-verify declines it.
            // If adapterProxy is null, nothing further happens.
            if (code == null) {
                preVerifyManager.clear()
            } else if (!preVerifyManager.handleResult(null)) {
                adapterProxy?.handleIntegratedFail(
                    resp,
                    activity,
                    HandlePayResultCallback(this@CJUnifyPayHomePageWrapper)
                )
            }
        }

    }

    /**
     * 集成失败处理完成后以 104 结束收银台
     */
    class HandlePayResultCallback(
        private val wrapper: CJUnifyPayHomePageWrapper
    ) : CJUnifyPayAdapterProxy.ICJUnifyPayHandlePayResultCallback {
        /**
         * When the adapter cannot handle an integrated failure, the cashier finishes with 104 and
         * no result map.
         */
        override fun onHandleFail() {
            wrapper.finishWithResult(104, null)
        }
    }

    /**
     * 下单失败重试弹窗的按钮回调
     */
    class RetryDialogListener(
        private val model: CJUnifyRefreshPreTradeCreateModel,
        private val wrapper: CJUnifyPayHomePageWrapper,
        val code: Int
    ) : CJPayStdUIDialog.DialogOpListener {
        /**
         * Cancelling finishes with the code this listener was built with, then tracks the click.
         */
        override fun onSecondaryOpClick() {
            wrapper.finishWithResult(code, null)

            val infoParams = JSONObject()
            infoParams.safePut(
                "refresh_request_reason",
                model.scene?.reason() ?: ""
            )
            infoParams.safePut(
                "button_name",
                wrapper.activity.getString(R.string.cj_pay_retry_refresh_request_pop_cancel_button)
            )
            CJUnifyPayEventUtils.trackEvent(
                "wallet_cashier_client_refresh_request_fail_pop_click",
                infoParams
            )
        }

        /**
         * The scene is switched to SCENE_RETRY before the event is built. The tracked
         * refresh_request_reason is therefore the retry scene's reason, not the scene that failed.
         */
        override fun onPrimaryOpClick() {
            model.retryRequested = true
            model.scene = CJUnifyTradeCreateScene.SCENE_RETRY
            wrapper.uiModule.showLoading(
                CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG
            )
            wrapper.refreshTradeCreate(model, null)

            val infoParams = JSONObject()
            infoParams.safePut(
                "refresh_request_reason", model.scene?.reason() ?: ""
            )
            infoParams.safePut(
                "button_name",
                wrapper.activity.getString(R.string.cj_pay_retry_refresh_request_pop_confirm_button)
            )
            CJUnifyPayEventUtils.trackEvent(
                "wallet_cashier_client_refresh_request_fail_pop_click",
                infoParams
            )
        }
    }
}
