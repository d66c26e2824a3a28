package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.CJUnifyPayOperationManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPrePayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreTradeConfirmParams
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import java.util.HashMap
import org.json.JSONObject

/**
 * Every global-data lookup in this wrapper goes through globalDataId. A missing entry turns those
 * values into null, or into an empty payLink.
 */
class CJUnifyPayHomePageWrapper(
    val activity: FragmentActivity,
    val globalDataId: Long
) : BaseWrapper(), ICJUnifyPayHomePageWrapper {

    var currentTitle: String? = null

    var currentProcess: String? = null

    var tradeConfirmResp: ICJUnifyPayTradeConfirmResp? = null

    /**
     * Must be assigned before handlePrePay runs, or the lateinit access throws.
     */
    lateinit var uiModule: CJUnifyPayHomePageUIModule

    val payWrapper: CJUnifyPayWrapper

    val unifyPayCallback: UnifyPayCallback

    val optionShowInfoStorage: OptionShowInfoStorage

    val prePayWrapper: CJUnifyPrePayWrapper

    /**
     * Created on first access, which is the first checkAgain call.
     */
    val checkAgainManager: Lazy<CJUnifyPayCheckAgainManager>

    val paramMap: HashMap<String, String>

    val operationManager: CJUnifyPayOperationManager?

    var preVerifyStrategy: PreVerifyTypeStrategy? = null

    var preVerifyStrategy2: PreVerifyTypeStrategy? = null

    var homepageState: UnifyPayHomepageState? = null

    lateinit var preVerifyManager: CJUnifyPreVerifyManager

    /**
     * 根据传入的状态或收银台下发的展示配置，决定收银台当前展示的首页。
     * @param state 指定的首页状态
     * @param informationRefreshStatus 是否按下发的展示配置决定首页
     */
    fun decideCurrentHomepageState(state: UnifyPayHomepageState?, informationRefreshStatus: Boolean) {
        // Only these three states are applied as given. Any other state, including null, falls
        // through to the computed decision below.
        if (state != null) {
            when (state) {
                UnifyPayHomepageState.CONFIRM_STATE -> {
                    homepageState = state
                    CJLogger.i("CJUnifyPayHomePageWrapper", "decideCurrentHomepageState $homepageState")
                    updateHomepage()
                    return
                }
                UnifyPayHomepageState.EXPAND_STATE -> {
                    homepageState = state
                    CJLogger.i("CJUnifyPayHomePageWrapper", "decideCurrentHomepageState $homepageState")
                    updateHomepage()
                    return
                }
                UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                    homepageState = state
                    CJLogger.i("CJUnifyPayHomePageWrapper", "decideCurrentHomepageState $homepageState")
                    updateHomepage()
                    return
                }
                else -> {}
            }
        }

        // Strategies are resolved only while preVerifyStrategy2 is null, so later calls reuse the
        // first result. preVerifyStrategy is set only when a pre-verify type exists and stays null
        // otherwise. preVerifyManager must be initialized before this point.
        if (preVerifyStrategy2 == null) {
            val preVerifyType = preVerifyManager.getPreVerifyType(null)
            preVerifyStrategy = preVerifyType?.let {
                preVerifyManager.resolveStrategy(null)
            }
            preVerifyStrategy2 = preVerifyManager.resolveStrategy(preVerifyType)
        }
        // The order sets precedence when several show settings hold: the confirm homepage beats
        // the front homepage, which beats the expand style.
        if (informationRefreshStatus) {
            if (CJUnifyPayGlobalData.getGlobalData(globalDataId)?.renderInfo?.cashdesk_show_conf?.isConfirmHomepage() == true) {
                homepageState = UnifyPayHomepageState.CONFIRM_STATE
                CJLogger.i("CJUnifyPayHomePageWrapper", "decideCurrentHomepageState $homepageState")
                updateHomepage()
                return
            }

            if (CJUnifyPayGlobalData.getGlobalData(globalDataId)?.renderInfo?.cashdesk_show_conf?.isFrontHomepage() == true) {
                homepageState = UnifyPayHomepageState.FRONT_HOMEPAGE_STATE
                CJLogger.i("CJUnifyPayHomePageWrapper", "decideCurrentHomepageState $homepageState")
                updateHomepage()
                return
            }

            if (CJUnifyPayGlobalData.getGlobalData(globalDataId)?.renderInfo?.initial_show_style
                == UnifyPayHomepageState.EXPAND_STATE.type
            ) {
                homepageState = UnifyPayHomepageState.EXPAND_STATE
                CJLogger.i("CJUnifyPayHomePageWrapper", "decideCurrentHomepageState $homepageState")
                updateHomepage()
                return
            }
        }
        // This fallback always runs when informationRefreshStatus is false. A pre-pay method or a
        // third-party payment always gets CONFIRM_STATE, even when the strategy needs
        // verification, because those branches are checked first.
        homepageState = when {
            prePayWrapper.isPrePayMethod(currentMethodTuple()) -> {
                UnifyPayHomepageState.CONFIRM_STATE
            }
            currentMethodTuple()?.isThirdPayment() == true -> {
                UnifyPayHomepageState.CONFIRM_STATE
            }
            preVerifyStrategy2?.needVerify() == true -> {
                UnifyPayHomepageState.VERIFY_STATE
            }
            else -> {
                UnifyPayHomepageState.CONFIRM_STATE
            }
        }

        CJLogger.i("CJUnifyPayHomePageWrapper", "decideCurrentHomepageState $homepageState")
        updateHomepage()
    }

    /**
     * 处理验证返回的结果，并以此重新发起支付流程。
     */
    fun onResultFromVerify(resultCode: JSONObject?, verifyResp: JSONObject?) {
        // A null resultCode ends the call without showing the UI or starting a process.
        if (resultCode != null) {
            showUIModuleIfNotVerified(this)
            CJLogger.i(
                tag = "CJUnifyPayHomePageWrapper",
                content = "onResultFromVerify CHECK_BY_SERVER " +
                    "jhProcess:" + currentProcess +
                    " zgProcess:" + CJUnifyPayGlobalData.dataMap.get(globalDataId)?.renderInfo?.process_info +
                    ", processPassThrough:" + tradeConfirmResp?.getProcessPassThrough()
            )

            val sessionParams = payWrapper.sessionParams
            // Values kept in the session params override the current state and the global data.
            // payLink ends at an empty string when neither source has one.
            val methodTuple = sessionParams?.checkCounterResp ?: currentMethodTuple()
            val process = sessionParams?.payMethod ?: currentProcess

            val params = CJUnifyPayProcessParams(
                confirmResp = resultCode,
                checkCounterResp = methodTuple,
                payMethod = process,
                cardPayExts = verifyResp,
                processPassThrough = tradeConfirmResp?.getProcessPassThrough(),
                placeholderPageHelper = CJUnifyPayGlobalData.getGlobalData(globalDataId)?.adapterProxy,
                option = sessionParams?.option ?: CJUnifyPayGlobalData.getGlobalData(globalDataId)?.renderInfo,
                tconfirmResp = sessionParams?.tconfirmResp ?: CJUnifyPayGlobalData.getGlobalData(globalDataId)?.hostInfo,
                payLink = sessionParams?.payLink
                    ?: CJUnifyPayGlobalData.getGlobalData(globalDataId)?.adapterProxy?.getPayLink()
                    ?: "",
                downGradeInfo = getMethodTuple(sessionParams)
            )
            payWrapper.startProcess(params, unifyPayCallback)
        }
    }

    /**
     * 启动预验证
     */
    fun startPreVerifyAndRefresh(
        preVerifyType: UnifyPreVerifyType?,
        popSource: String?,
        resultCodeIgnore: JSONObject?
    ) {
        CJLogger.i("CJUnifyPayHomePageWrapper", "startPreVerify $preVerifyType, popSource: $popSource")
        // The title is stored before the flow runs, so it is already set if the flow is deferred
        // until after the check.
        currentTitle = popSource

        var preVerifyTypeStrategy =
            preVerifyType?.let { preVerifyManager.createStrategy(it) }

        // 预验证流程：无需二次确认时直接执行，否则在二次确认后执行
        val flow = {
            onPreVerifyFlow(preVerifyTypeStrategy, resultCodeIgnore, popSource)
        }
        when {
            // A strategy that needs verification skips the check-again step. A null type or a
            // strategy without verification always goes through checkAgain, with the flow as its
            // continuation.
            preVerifyTypeStrategy?.needVerify() == true -> {
                flow.invoke()
            }
            else -> {
                checkAgainManager.value.checkAgain(activity, globalDataId,
                    operationManager?.hasOperation() ?: false,
                    true, flow)
            }
        }
    }

    /**
     * 预支付的结果
     */
    fun handlePrePay(
        result: JSONObject,
        uTradeConfirmParams: CJUnifyPreTradeConfirmParams?,
        processState: CJUnifyPrePayWrapper.CJUnifyPrePayProcessState?
    ) {
        CJLogger.i(
            tag = "CJUnifyPayHomePageWrapper",
            content = "handlePrePay " +
                "jhProcess:" + currentProcess +
                " zgProcess:" + CJUnifyPayGlobalData.getGlobalData(globalDataId)?.renderInfo?.process_info +
                "  , processPassThrough:" + tradeConfirmResp?.getProcessPassThrough()
        )
        // ACTIVE_AND_PAY on the front homepage uses the custom panel. ADD_PWD uses the default
        // loading style. Every other state uses a dialog. In the ADD_PWD branch isBindCard can
        // only come from payType, since the state cannot also be BIND_CARD.
        if (processState == CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.ACTIVE_AND_PAY
            && homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
            uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.CUSTOM_PANEL)
        } else if (processState != CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.ADD_PWD) {
            uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG,
                isBindCard = processState == CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.BIND_CARD
                    || uTradeConfirmParams?.payType == "bind_card")
        } else {
            uiModule.showLoading(
                isBindCard = processState == CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.BIND_CARD
                    || uTradeConfirmParams?.payType == "bind_card")
        }

        // Only the BIND_CARD state copies these values into the result. org.json's optString
        // returns an empty string for a missing key, so absent values are never written.
        if (processState == CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.BIND_CARD) {
            uTradeConfirmParams?.extParams?.let { params ->
                params.optString("cvv").let {
                    if (it.isNotEmpty()) {
                        result.safePut("cvv", it)
                    }
                }
                params.optString("foreign_card_pay_ext").let {
                    if (it.isNotEmpty()) {
                        result.safePut("foreign_card_pay_ext", it)
                    }
                }
            }
        }

        val checkDownGradeMethod = currentMethodTuple()
        payWrapper.startProcess(
            CJUnifyPayProcessParams(
                confirmResp = result,
                checkCounterResp = checkDownGradeMethod,
                payMethod = currentProcess,
                cardPayExts = if (processState == CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.BIND_CARD
                    || uTradeConfirmParams?.payType == "bind_card") {
                    uTradeConfirmParams?.extParams
                } else {
                    null
                },
                processPassThrough = tradeConfirmResp?.getProcessPassThrough(),
                currentDirectBankCode = if (uTradeConfirmParams?.payType == "direct_bank") {
                    uTradeConfirmParams.bankCode
                } else {
                    null
                },
                directBankConfirmExtParams = if (uTradeConfirmParams?.payType
                    == "direct_bank") {
                    uTradeConfirmParams.extParams?.optJSONObject("jh_confirm_exts")
                } else {
                    null
                },
                placeholderPageHelper = CJUnifyPayGlobalData.getGlobalData(globalDataId)?.adapterProxy,
                option = CJUnifyPayGlobalData.getGlobalData(globalDataId)?.renderInfo,
                tconfirmResp = CJUnifyPayGlobalData.getGlobalData(globalDataId)?.hostInfo,
                payLink = payWrapper.sessionParams?.payLink
                    ?: CJUnifyPayGlobalData.getGlobalData(globalDataId)?.adapterProxy?.getPayLink()
                    ?: "",
                downGradeInfo = getMethodTuple(payWrapper.sessionParams)
            ), unifyPayCallback
        )
    }
}
