/*
 * Receives the outcome of the unify pre-pay process and turns each result code into actions on the
 * shared homepage wrapper. Each call logs, sets loading state 2, records the process state in the
 * confirm params and picks a toast style before branching. Depending on the code, it leaves the
 * page alone, expands it, closes the cashier, pays directly, or reloads the page. For reloads, one
 * of the private onPrePayResult builders supplies the callback that finishes the work once the
 * reload reports success or failure. Wherever the page is expanded, decideCurrentHomepageState is
 * immediately followed by handleHomepageState(null).
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ui.CJPaySquareToast
import com.android.ttcjpaysdk.base.ui.component.CJToast
import com.android.ttcjpaysdk.thirdparty.data.RequestType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.UnifyPreVerifyPasswordVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPrePayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPrePayCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreProcessCode
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreTradeConfirmParams
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

class CJUnifyPrePayCallbackImpl(private val wrapper: CJUnifyPayHomePageWrapperV2): CJUnifyPrePayCallback {
    override fun onResult(
        code: CJUnifyPreProcessCode,
        confirmParams: CJUnifyPreTradeConfirmParams?,
        msg: String?,
        processState: CJUnifyPrePayWrapper.CJUnifyPrePayProcessState?
    ) {
        CJLogger.i(TAG, "UnifyPrePayCallback:onResult:$code confirmParams:$confirmParams msg:$msg")
        // Loading state 2 is set before any branch runs. Several reload callbacks set it again on
        // success, because a loader is shown just before those reloads.
        wrapper.uiModule.setLoadingState(2)
        // A null process state is written as an empty string. Nothing is written when
        // confirmParams or its processInfo is null.
        confirmParams?.processInfo?.put("unifyPay_processState", processState?.type.orEmpty())
        // optInt yields 0 for a missing key, so only an explicit -1 keeps style -1. For example,
        // {"toast_style_type": -1} gives -1, while {} or a null confirmParams gives the error
        // square style.
        val toastType = if (confirmParams?.processInfo?.optInt("toast_style_type") == -1) {
            -1
        } else {
            CJPaySquareToast.SquareToastType.ERROR.value
        }
        when (code) {
            // These codes leave the homepage untouched, so only the logging, loading state and
            // processInfo update above apply.
            CJUnifyPreProcessCode.FAILED_BUT_KEEP,
            CJUnifyPreProcessCode.CANCEL -> { // 什么也不需要做
            }
            CJUnifyPreProcessCode.FAILED_TO_EXPAND -> {
                // The page is expanded only when it is not already expanded. The toast is shown
                // either way.
                if (wrapper.homepageState != UnifyPayHomepageState.EXPAND_STATE) {
                    wrapper.decideCurrentHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
                    wrapper.handleHomepageState(null)
                }
                CJToast.showToast(wrapper.activity, msg, styleType = toastType)
            }
            CJUnifyPreProcessCode.CLOSE_CASHIER -> {
                wrapper.onFinishPayment(104, null)
            }
            CJUnifyPreProcessCode.SHOW_LOADING -> {
                CJUnifyPayHomePageWrapperV2.showHomepageIfNotVerified(wrapper)
            }
            CJUnifyPreProcessCode.HIDE_LOADING -> {
                wrapper.resetViews()
            }
            CJUnifyPreProcessCode.FAILED_AND_RELOAD_TO_EXPAND -> {
                // In the front homepage state the message is only toasted and the method returns
                // early, so there is no expansion, loader or reload.
                if (wrapper.homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
                    wrapper.showToast(null, msg)
                    return // 前置态什么也不需要做
                }
                wrapper.decideCurrentHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
                wrapper.handleHomepageState(null)
                CJLogger.i(TAG, "need wait and startPreVerify, show loading")
                // A dialog loader covers the reload, and onPrePayResult2 toasts the message
                // whether the reload succeeds or fails.
                wrapper.uiModule.showLoading(
                    style = CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG,
                )
                wrapper.reloadPage(
                    checkConfirmParams = confirmParams,
                    reloadCallback = onPrePayResult2(msg, toastType),
                )
            }
            CJUnifyPreProcessCode.SUCCESS_AND_RELOAD_BUT_KEEP -> {
                // The dialog loader is used unless the process state is ADD_PWD, which gets the
                // default loader style.
                if (processState != CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.ADD_PWD) {
                    wrapper.uiModule.showLoading(
                        style = CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG,
                    )
                } else {
                    wrapper.uiModule.showLoading()
                }
                // This branch does not change the homepage state. On success, loading state 2 is
                // restored; on failure, the message is toasted.
                wrapper.reloadPage(
                    checkConfirmParams = confirmParams,
                    reloadCallback = onPrePayResult5(msg, toastType),

                )
                // This runs right after the reload starts and does not wait for the reload
                // callback.
                CJUnifyPayHomePageWrapperV2.showHomepageIfNotVerified(wrapper)
            }
            CJUnifyPreProcessCode.SUCCESS_AND_RELOAD_TO_EXPAND -> {
                // hasPwd becomes true only when the cached strategy is password verification and
                // that view model is an UnifyPreVerifyPasswordVM with pwdStatus "1". Any other
                // type, class or status leaves it false.
                var hasPwd = false
                if (wrapper.cachedPreVerifyStrategy?.verifyType == UnifyPreVerifyType.VERIFY_TYPE_PWD) {
                    val pwdVM = wrapper.preVerifyManager.getPreVerifyVM(
                        UnifyPreVerifyType.VERIFY_TYPE_PWD
                    )
                    if (pwdVM is UnifyPreVerifyPasswordVM && pwdVM.pwdStatus == "1") {
                        hasPwd = true
                        CJLogger.i(TAG, "SUCCESS_AND_RELOAD_TO_EXPAND: current pwdVM is in set pwd status")
                    }
                }
                // Here the page is expanded without checking the current state first, unlike the
                // FAILED_TO_EXPAND branch.
                wrapper.decideCurrentHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
                wrapper.handleHomepageState(null)
                if (processState != CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.ADD_PWD) {
                    wrapper.uiModule.showLoading(
                        style = CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG,
                    )
                } else {
                    wrapper.uiModule.showLoading()
                }
                wrapper.reloadPage(
                    checkConfirmParams = confirmParams,
                    reloadCallback = onPrePayResult4(hasPwd, msg, toastType),
                )
            }
            CJUnifyPreProcessCode.SUCCESS_AND_ONLY_PAY -> {
                val payParams = JSONObject()
                // The request carries req_type, the token and the nested trade_confirm_params, all
                // taken from confirmParams.
                payParams.safePut("req_type", confirmParams?.processInfo?.optString("req_type"))
                payParams.safePut("token", confirmParams?.token)
                payParams.safePut("trade_confirm_params", confirmParams?.processInfo?.optJSONObject("trade_confirm_params"))
                // Monitoring is switched off before the hand-off to handlePrePay. No reload
                // follows in this branch.
                wrapper.setMonitorEnabled(false)
                wrapper.handlePrePay(payParams, confirmParams, processState)
            }
            CJUnifyPreProcessCode.SUCCESS_AND_VERIFY,
            CJUnifyPreProcessCode.SUCCESS_AND_PAY -> {
                // Pays at once when a token is present or req_type equals the CHECK_NOTHING_VERIFY
                // type. For example, an empty token with that req_type still pays, while an empty
                // token with any other req_type goes to the reload-then-verify path.
                if (!confirmParams?.token.isNullOrEmpty() || confirmParams?.processInfo?.optString("req_type") == RequestType.CHECK_NOTHING_VERIFY.type) {
                    val payParams = JSONObject()
                    payParams.safePut("req_type", confirmParams?.processInfo?.optString("req_type"))
                    payParams.safePut("token", confirmParams?.token)
                    wrapper.setMonitorEnabled(false)
                    wrapper.handlePrePay(payParams, confirmParams, processState)
                    // A silent reload with no callback follows the payment hand-off.
                    wrapper.reloadPage(checkConfirmParams = confirmParams, isSilent = true)
                } else {
                    // Same hasPwd rule as in SUCCESS_AND_RELOAD_TO_EXPAND, fed to onPrePayResult3
                    // for the password pre-verification.
                    var hasPwd = false
                    if (wrapper.cachedPreVerifyStrategy?.verifyType == UnifyPreVerifyType.VERIFY_TYPE_PWD) {
                        val pwdVM = wrapper.preVerifyManager.getPreVerifyVM(
                            UnifyPreVerifyType.VERIFY_TYPE_PWD
                        )
                        if (pwdVM is UnifyPreVerifyPasswordVM && pwdVM.pwdStatus == "1") {
                            hasPwd = true
                            CJLogger.i(TAG, "SUCCESS_AND_PAY: current pwdVM is in set pwd status")
                        }
                    }
                    CJLogger.i(TAG, "need wait and startPreVerify, show loading")
                    if (processState != CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.ADD_PWD) {
                        wrapper.uiModule.showLoading(
                            style = CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG,
                        )
                    } else {
                        wrapper.uiModule.showLoading()
                    }
                    // Password pre-verification waits for this reload to report success, and a
                    // failed reload resets the views instead.
                    wrapper.reloadPage(
                        checkConfirmParams = confirmParams,
                        isSilent = false,
                        reloadCallback = onPrePayResult3(hasPwd),
                    )
                }
            }
            CJUnifyPreProcessCode.RELOAD_AND_NOT_SILENT -> {
                // Uses the default loader and a non-silent reload. On success, loading state 2 is
                // restored; on failure, nothing further happens.
                wrapper.uiModule.showLoading()
                wrapper.reloadPage(
                    checkConfirmParams = confirmParams,
                    reloadCallback = onPrePayResult6(),
                    isSilent = false,
                )
            }
        }
    }

    /**
     * On success, this starts password pre-verification with hasPwd and the wrapper's cached
     * strategy as it is at callback time. On failure, it resets the views.
     */
    private fun onPrePayResult3(hasPwd: Boolean): ((Boolean) -> Unit)? = { success ->
        if (success) {
            wrapper.cacheInfoAndVerify(
                UnifyPreVerifyType.VERIFY_TYPE_PWD, hasPwd, null, wrapper.cachedPreVerifyStrategy)
        } else {
            wrapper.resetViews()
        }
    }

    /**
     * On failure, this re-expands the homepage only if it is not already expanded, then toasts the
     * message with the chosen style.
     */
    private fun onPrePayResult4(hasPwd: Boolean, msg: String?, toastType: Int): ((Boolean) -> Unit)? = { success ->
        if (success) {
            wrapper.uiModule.setLoadingState(2)
        } else {
            if (wrapper.homepageState != UnifyPayHomepageState.EXPAND_STATE) {
                wrapper.decideCurrentHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
                wrapper.handleHomepageState(null) // 展开
            }
            CJToast.showToast(wrapper.activity, msg, styleType = toastType)
        }
    }
    /**
     * This is used by SUCCESS_AND_RELOAD_BUT_KEEP, whose failure shows the toast without touching
     * the homepage state.
     */
    private fun onPrePayResult5(msg: String?, toastType: Int): ((Boolean) -> Unit)? = { success ->
        if (success) {
            wrapper.uiModule.setLoadingState(2)
        } else {
            CJToast.showToast(wrapper.activity, msg, styleType = toastType)
        }
    }
    /**
     * A failed reload is left without a toast or a view reset.
     */
    private fun onPrePayResult6(): ((Boolean) -> Unit)? = { success ->
        if (success) {
            wrapper.uiModule.setLoadingState(2)
        }
    }

    /**
     * The reload result is ignored, so the message is toasted on success and on failure alike.
     */
    private fun onPrePayResult2(msg: String?, toastType: Int): ((Boolean) -> Unit)? = { _ ->
        CJToast.showToast(wrapper.activity, msg, styleType = toastType)
    }

    companion object {
        /**
         * The log tag carries the wrapper's class name, not this class's name.
         */
        private const val TAG = "CJUnifyPayHomePageWrapperV2"
    }
}
