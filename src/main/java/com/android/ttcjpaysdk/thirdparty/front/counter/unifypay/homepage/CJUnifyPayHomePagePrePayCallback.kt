/*
 * Maps each pre-pay outcome code to homepage actions on the shared wrapper. Depending on the code,
 * it switches to the expanded state, reloads the page with a loading indicator and a toast on
 * success, starts payment through handlePrePay, or closes the cashier. Before any branch runs,
 * every result sets loading type 2 on the UI module and tags the extra params with the process
 * state. The toast style is -1 only when the extra params ask for it; otherwise the error square
 * style is used.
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
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class CJUnifyPayHomePagePrePayCallback(private val wrapper: CJUnifyPayHomePageWrapper) :
    CJUnifyPrePayCallback {
    override fun onPrePayResult(
        code: CJUnifyPreProcessCode,
        params: CJUnifyPreTradeConfirmParams?,
        msg: String?,
        state: CJUnifyPrePayWrapper.CJUnifyPrePayProcessState?
    ) {
        CJLogger.i(
            "CJUnifyPayHomePageWrapper",
            "UnifyPrePayCallback:onResult:$code confirmParams:$params msg:$msg"
        )

        // This runs before the when block, so every code path starts from the same loading type.
        wrapper.uiModule.setLoadingType(2)
        // Nothing is recorded when params or its extraParams is null, and a null state is stored
        // as an empty string.
        params?.extraParams?.apply {
            put(
                "unifyPay_processState",
                state?.type ?: ""
            )
        }
        // optInt returns 0 for a missing key, so only an explicit -1 selects style -1. A missing
        // key, a value of 3 or null params all give the ERROR type.
        val toastStyleType =
            if (params?.extraParams?.optInt("toast_style_type") == -1) {
                -1
            } else {
                CJPaySquareToast.SquareToastType.ERROR.value
            }

        when (code) {
            CJUnifyPreProcessCode.FAILED_TO_EXPAND -> {
                // The wrapper only switches and dispatches when the page is not already expanded,
                // but the toast is shown in both cases.
                if (wrapper.homepageState != UnifyPayHomepageState.EXPAND_STATE) {
                    wrapper.switchHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
                    wrapper.dispatchHomepageState(null)
                }
                CJToast.show(wrapper.activity, msg, style = toastStyleType)
            }

            // These codes leave the page as it is; only the loading type and state tag set above
            // apply.
            CJUnifyPreProcessCode.FAILED_BUT_KEEP, CJUnifyPreProcessCode.CANCEL -> {

            }

            CJUnifyPreProcessCode.FAILED_AND_RELOAD_TO_EXPAND -> {
                // On the front homepage the message is shown as an error instead of expanding. In
                // any other state the page expands, shows the dialog loading and reloads, and the
                // toast appears only once the reload succeeds.
                if (wrapper.homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
                    wrapper.showErrorMsg(null, msg)
                } else {
                    wrapper.switchHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
                    wrapper.dispatchHomepageState(null)
                    CJLogger.i("CJUnifyPayHomePageWrapper", "need wait and startPreVerify, show loading")
                    wrapper.uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG)
                    wrapper.reloadPage(params,
                        successCb = {
                            CJToast.show(wrapper.activity, msg, style = toastStyleType)
                            wrapper.uiModule.dismissLoading()
                        })
                }
            }

            CJUnifyPreProcessCode.SUCCESS_AND_VERIFY, CJUnifyPreProcessCode.SUCCESS_AND_PAY -> {
                // 有token或无需校验时直接支付，否则先刷新页面再走校验
                val hasPayParams = params?.token?.isNotEmpty() == true ||
                    params?.reqType == RequestType.CHECK_NOTHING_VERIFY.value
                // Without pay params, the password-VM flag is worked out here and handed to
                // PrePayVerifyCallback after a visible reload.
                if (!hasPayParams) {
                    var isSetPwdStatus = false
                    // preVerifyStrategy2 may be null; the type is then null and the flag stays
                    // false.
                    val currentVerifyType = wrapper.preVerifyStrategy2?.verifyType
                    if (currentVerifyType == UnifyPreVerifyType.VERIFY_TYPE_PWD) { // 当前校验方式是密码
                        val passwordVM = wrapper.preVerifyManager.getVerifyVM(UnifyPreVerifyType.VERIFY_TYPE_PWD)
                        if (passwordVM is UnifyPreVerifyPasswordVM && passwordVM.passwordStatus == "1") {
                            // 记录当前passwordVM处于设密状态
                            isSetPwdStatus = true
                            CJLogger.i(
                                "CJUnifyPayHomePageWrapper",
                                "SUCCESS_AND_PAY: current pwdVM is in set pwd status"
                            )
                        }
                    }
                    CJLogger.i("CJUnifyPayHomePageWrapper", "need wait and startPreVerify, show loading")

                    // The ADD_PWD state uses the default loading style; every other state, null
                    // included, uses the dialog style.
                    if (state != CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.ADD_PWD) {
                        wrapper.uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG)
                    } else {
                        wrapper.uiModule.showLoading()
                    }
                    // isSilent = false makes the reload visible, and the flag travels in a mutable
                    // Ref.BooleanRef holder.
                    wrapper.reloadPage(params, isSilent = false, successCb = PrePayVerifyCallback(Ref.BooleanRef().apply { element = isSetPwdStatus }, wrapper))
                } else {
                    // Monitoring is switched off before handlePrePay creates the payment from
                    // req_type and token. The page then reloads silently after that call.
                    val payParams = JSONObject()
                    payParams.safePut("req_type", params?.reqType)
                    payParams.safePut("token", params?.token)
                    wrapper.setMonitorEnabled(false)
                    wrapper.handlePrePay(createSdkParams = payParams, preTradeParams = params, processState = state)
                    wrapper.reloadPage(params, isSilent = true)
                }
            }
            // Unlike FAILED_TO_EXPAND, this always switches and dispatches, and the toast and
            // loading dismissal wait for the reload to succeed.
            CJUnifyPreProcessCode.SUCCESS_AND_RELOAD_TO_EXPAND -> {
                wrapper.switchHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
                wrapper.dispatchHomepageState(null)
                // The loading style is chosen from the state in the same way as above.
                if (state != CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.ADD_PWD) {
                    wrapper.uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG)
                } else {
                    wrapper.uiModule.showLoading()
                }
                wrapper.reloadPage(params,
                    successCb = {
                        CJToast.show(wrapper.activity, msg, style = toastStyleType)
                        wrapper.uiModule.dismissLoading()
                    })
            }

            // Payment starts without any reload. trade_confirm_params is read with optJSONObject,
            // which gives null when the key is missing or is not an object.
            CJUnifyPreProcessCode.SUCCESS_AND_ONLY_PAY -> {
                val payParams = JSONObject()
                payParams.safePut("req_type", params?.reqType)
                payParams.safePut("token", params?.token)
                payParams.safePut(
                    "trade_confirm_params",
                    params?.extraParams?.optJSONObject("trade_confirm_params")
                )
                wrapper.setMonitorEnabled(false)
                wrapper.handlePrePay(createSdkParams = payParams, preTradeParams = params, processState = state)
            }

            // The homepage state is kept; only the page content is reloaded.
            CJUnifyPreProcessCode.SUCCESS_AND_RELOAD_BUT_KEEP -> {
                if (state != CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.ADD_PWD) {
                    wrapper.uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG)
                } else {
                    wrapper.uiModule.showLoading()
                }
                wrapper.reloadPage(params,
                    successCb = {
                        CJToast.show(wrapper.activity, msg, style = toastStyleType)
                        wrapper.uiModule.dismissLoading()
                    })
                // This is called right after reloadPage returns, not from the success callback.
                wrapper.showUIModuleIfNotVerified()
            }

            CJUnifyPreProcessCode.RELOAD_AND_NOT_SILENT -> {
                // The default loading is shown here, and showLoading = false stops reloadPage from
                // adding its own; the callback dismisses it on success.
                wrapper.uiModule.showLoading()
                wrapper.reloadPage(params,
                    successCb = {
                        wrapper.uiModule.dismissLoading()
                    },
                    showLoading = false)
            }
            CJUnifyPreProcessCode.SHOW_LOADING -> {
                // SHOW_LOADING does not call showLoading directly; it goes through
                // showUIModuleIfNotVerified.
                wrapper.showUIModuleIfNotVerified()
            }

            CJUnifyPreProcessCode.HIDE_LOADING -> {
                wrapper.hideLoading()
            }

            CJUnifyPreProcessCode.CLOSE_CASHIER ->  {
                // Closes the cashier with code 104 and no extra data.
                wrapper.closeWithCode(104, null)
            }
        }
    }
}
