package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys
import com.android.ttcjpaysdk.base.ui.CJPayInputKeyboardHelper
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogBuilder
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils
import com.android.ttcjpaysdk.base.utils.CJWalletCashierBtmUtils
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateModel
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import org.json.JSONObject

class CJUnifyPayHomePageWrapperV2(
    val activity: FragmentActivity,
    val globalDataKey: Long,
    val adapterProxy: CJUnifyPayAdapterProxy?,
    val fragmentManager: CJPayFragmentManager,
) : BaseWrapper(), ICJUnifyPayHomePageWrapper {

    var tradeConfirmResp: ICJUnifyPayTradeConfirmResp? = null
    var preVerifyStrategy: PreVerifyTypeStrategy? = null
    /**
     * Filled at most once per wrapper, on the first non-explicit state decision.
     */
    var cachedPreVerifyStrategy: PreVerifyTypeStrategy? = null
    var refreshRequestId: Int = 0
    val optionShowInfoStorage = OptionShowInfoStorage()
    var homepageState: UnifyPayHomepageState? = null
    /**
     * Passed to finishPayment; updated only by a non-null pageType.
     */
    var resultCode: Int = 0
    var homePageId: String? = null
    lateinit var preVerifyManager: CJUnifyPreVerifyManager

    fun refreshPreTradeCreateData(
        model: CJUnifyRefreshPreTradeCreateModel,
        callback: CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback,
    ) {
        // Each refresh takes a new id that goes to the callback, so a response can be matched
        // against the latest refresh issued; earlier ids become outdated.
        val requestId = ++refreshRequestId
        // optString gives an empty string when the process info has no process_id, so lynx_data is
        // never null here.
        model.req.lynx_data = getProcessInfo().optString("process_id")
        // Sends "1" only when ext_info has hit_sdk_cashier_core_merge exactly "1"; missing global
        // data, response or flag all give "0".
        model.req.call_standard_cashier = if (CJUnifyPayGlobalData.get(globalDataKey)?.response?.ext_info?.optString("hit_sdk_cashier_core_merge") == "1") "1" else "0"
        adapterProxy?.requestPreTradeCreate(model.req, RefreshPreTradeCreateDataCallback(callback, this, model, requestId))
        CJUnifyPayEventUtils.onEvent("wallet_cashier_client_refresh_request", JSONObject().apply {
            safePut("refresh_request_reason", model.scene?.getCode() ?: "")
        })
    }

    /**
     * Returns true only when a dialog was shown. Any other button type, a null buttonInfo, or no
     * homepage fragment returns false and shows nothing.
     */
    fun handleButtonInfo(buttonInfo: CJPayButtonInfo?, params: CJUnifyPayProcessParams?): Boolean {
        val isNeedShowDialog = when (buttonInfo?.button_type) {
            "2", "3", "7", "9", "10" -> true
            else -> false
        }
        val homePageFragment = findHomePageFragment()
        CJLogger.i(
            "CJUnifyPayHomePageWrapperV2",
            "handleButtonInfo buttonType:" + buttonInfo?.button_type + " fragment:" + homePageFragment?.getFragmentName()
        )
        if (isNeedShowDialog && homePageFragment != null) {
            val clickListener = OnErrorDialogBtnClick(homePageFragment)
            val builder =
                CJPayDialogUtils.getDefaultBuilder(activity).setLeftBtnListener(
                    getErrorDialogClickListener(
                        buttonInfo,
                        buttonInfo?.left_button_action,
                        homePageFragment.commonDialog,
                        getAppId(),
                        getMerchantId(),
                        clickListener,
                        params
                    )
                ).setRightBtnListener(
                    getErrorDialogClickListener(
                        buttonInfo,
                        buttonInfo?.right_button_action,
                        homePageFragment.commonDialog,
                        getAppId(),
                        getMerchantId(),
                        clickListener,
                        params
                    )
                ).setSingleBtnListener(
                    getErrorDialogClickListener(
                        buttonInfo,
                        buttonInfo?.action,
                        homePageFragment.commonDialog,
                        getAppId(),
                        getMerchantId(),
                        clickListener,
                        params
                    )
                )
                    .setCloseBtnListener(
                        HandleButtonInfoBuilder(
                            homePageFragment,
                            this@CJUnifyPayHomePageWrapperV2,
                            buttonInfo
                        )
                    )
            // The dialog is fixed at width 300.
            val build =
                builder.setWidth(300)
                    .setDialogListener(object : CJPayDialogBuilder.CJPayDialogListener {
                    override fun onDialogShow(dialog: CJPayCommonDialog) {
                        CJWalletCashierBtmUtils.reportBtmShow(
                            null,
                            activity,
                            "a24331.b60659.c83979.d0"
                        )
                    }

                    // The click is reported on dismiss with the single-button action, whichever
                    // button closed the dialog.
                    override fun onDialogDismiss(dialog: CJPayCommonDialog) {
                        CJWalletCashierBtmUtils.reportBtmClick(
                            null,
                            activity,
                            "a24331.b60659.c83979.d0",
                            buildPopEventParams(buttonInfo?.action, null)
                            )
                    }
                })
                    .setButtonInfo(buttonInfo)
                    .setGradientBackground(CJPayABExperimentKeys.dialogGradientBackground.value(true) == "1")
            homePageFragment.showCommonDialog(build)
            return true
        }
        return false
    }

    /**
     * A null pageType keeps the previous resultCode, which starts at 0.
     */
    fun onFinishPayment(pageType: Int?, callbackInfo: MutableMap<String, String>?) {
        CJLogger.i("CJUnifyPayHomePageWrapperV2", "onFinishPayment code:$pageType, callbackInfo:$callbackInfo")
        if (pageType != null) {
            resultCode = pageType
        }
        val resultMap = mutableMapOf<String, String>()
        val paymentMethod = getMethodTuple()?.assetInfo?.asset_basic_show_info?.primary_category ?: ""
        // With callbackInfo, a non-empty payment method overrides any tt_cj_pay_payment_method the
        // caller sent, while an empty one leaves the caller's value. Without callbackInfo the key
        // is always present, possibly empty.
        if (callbackInfo != null) {
            resultMap.putAll(callbackInfo)
            if (!TextUtils.isEmpty(paymentMethod)) {
                resultMap["tt_cj_pay_payment_method"] = paymentMethod
            }
        } else {
            if (!TextUtils.isEmpty(paymentMethod)) {
                resultMap["tt_cj_pay_payment_method"] = paymentMethod
            } else {
                resultMap["tt_cj_pay_payment_method"] = ""
            }
        }
        // For SMS verification the keyboard is hidden first and finishing is posted 100 ms later
        // on the UI thread, so the hide runs before the payment finishes.
        if (cachedPreVerifyStrategy?.preVerifyType == UnifyPreVerifyType.VERIFY_TYPE_SMS) {
            CJPayInputKeyboardHelper.hideSystemKeyboard(activity)
            CJPool.postUIDelay({
                adapterProxy?.finishPayment(resultCode, resultMap)
            }, 100L)
        } else {
            adapterProxy?.finishPayment(resultCode, resultMap)
        }
    }
    
    /**
     * An explicit expand, confirm or front homepage state wins at once and skips the pre-verify
     * lookup. Null or any other state falls through.
     */
    fun decideCurrentHomepageState(originState: UnifyPayHomepageState?, isLaunch: Boolean) {
        when (originState) {
            UnifyPayHomepageState.EXPAND_STATE, UnifyPayHomepageState.CONFIRM_STATE, UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                homepageState = originState
                CJLogger.i("CJUnifyPayHomePageWrapperV2", "decideCurrentHomepageState ${homepageState}")
                refreshHomepage()
                return
            }

            else -> {}
        }

        // Strategies are resolved only once. After that the cached strategy is reused.
        // preVerifyManager must be initialized before this point, or the lateinit access throws.
        if (cachedPreVerifyStrategy == null) {
            val preVerifyType = preVerifyManager.getPreVerifyTypeStrategy(null)
            // preVerifyStrategy stays null when no pre-verify type is found.
            preVerifyStrategy = if (preVerifyType != null) {
                preVerifyManager.getCachedPreVerifyStrategy(null)
            } else {
                null
            }
            cachedPreVerifyStrategy = preVerifyManager.getCachedPreVerifyStrategy(preVerifyType)
        }

        // On launch the priority is confirm page, then front homepage, then expand when
        // initial_show_style matches the expand type. Otherwise the method-based choice below
        // applies.
        if (isLaunch) {
            // 是否需要展示确认页优先
            if (CJUnifyPayGlobalData.get(globalDataKey)
                    ?.response?.cashdesk_show_conf
                    ?.isConfirmHomepage() == true
            ) {
                homepageState = UnifyPayHomepageState.CONFIRM_STATE
                CJLogger.i("CJUnifyPayHomePageWrapperV2", "decideCurrentHomepageState ${homepageState}")
                refreshHomepage()
                return
            }
            // 前端首页优先
            if (CJUnifyPayGlobalData.get(globalDataKey)
                    ?.response?.cashdesk_show_conf
                    ?.isFrontHomepage() == true
            ) {
                homepageState = UnifyPayHomepageState.FRONT_HOMEPAGE_STATE
                CJLogger.i("CJUnifyPayHomePageWrapperV2", "decideCurrentHomepageState ${homepageState}")
                refreshHomepage()
                return
            }
            if (CJUnifyPayGlobalData.get(globalDataKey)?.response?.initial_show_style == UnifyPayHomepageState.EXPAND_STATE.getType()) {
                homepageState = UnifyPayHomepageState.EXPAND_STATE
                CJLogger.i("CJUnifyPayHomePageWrapperV2", "decideCurrentHomepageState ${homepageState}")
                refreshHomepage()
                return
            }
        }
        // Standard pay and third-party methods always confirm. Other methods need verification
        // only when the cached strategy asks for it, so a null strategy leads to confirm.
        homepageState = if (getStandardPayProcess().isStandardPay(getMethodTuple())) {
            UnifyPayHomepageState.CONFIRM_STATE
        } else if (getMethodTuple()?.isThirdPayment() == true) {
            UnifyPayHomepageState.CONFIRM_STATE
        } else {
            if (cachedPreVerifyStrategy?.isNeedVerify() == true) {
                UnifyPayHomepageState.VERIFY_STATE
            } else {
                UnifyPayHomepageState.CONFIRM_STATE
            }
        }
        CJLogger.i("CJUnifyPayHomePageWrapperV2", "decideCurrentHomepageState ${homepageState}")
        refreshHomepage()
    }

    /**
     * A null response is ignored: no homepage change and no process start.
     */
    fun onResultFromVerify(response: JSONObject?, ext: JSONObject?) {
        if (response != null) {
            showHomepageIfNotVerified(this)
            CJLogger.i(
                "CJUnifyPayHomePageWrapperV2",
                "onResultFromVerify CHECK_BY_SERVER jhProcess:$homePageId zgProcess:${CJUnifyPayGlobalData.get(globalDataKey)?.response?.process_info}, processPassThrough:${tradeConfirmResp?.getProcessPassThrough()}"
            )
            // 已有流程参数时优先沿用，缺失的字段从全局数据补齐
            val processParams = getStandardPayProcess().processParams
            // When no SDK version is found anywhere, an empty string is sent.
            getStandardPayProcess().startProcess(
                CJUnifyPayProcessParams(
                    rechargeShowProcessInfo = response,
                    nextTuple = processParams?.nextTuple ?: this.getMethodTuple(),
                    homePageId = processParams?.homePageId ?: this.homePageId,
                    extParams = ext,
                    previousTuple = tradeConfirmResp?.getProcessPassThrough(),
                    adapterProxy = CJUnifyPayGlobalData.get(globalDataKey)?.adapterProxy,
                    cashierRenderInfo = processParams?.cashierRenderInfo ?: CJUnifyPayGlobalData.get(globalDataKey)?.response,
                    initParamsBean = processParams?.initParamsBean ?: CJUnifyPayGlobalData.get(globalDataKey)?.initParamsBean,
                    sdkVersion = processParams?.sdkVersion ?: (CJUnifyPayGlobalData.get(globalDataKey)
                        ?.adapterProxy
                        ?.getSdkVersion() ?: ""),
                    methodTuple = resolveMethodTuple(processParams),
                ),
                unifyPayCallback
            )
        }
    }

}
