package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.ktextension.px
import com.android.ttcjpaysdk.base.ui.data.JumpInfoBean
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPrePayParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.toPrePayResponseSlice
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageMethodModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.CJUnifyPayOperationManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPrePayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPrePayCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreProcessCode
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.standard.support.CJStandardAssetUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyPayAssetInfoUtils
import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import org.json.JSONObject

class CJUnifyPayHomePageWrapper(val globalDataId: Long = 0) : BaseWrapper(), ICJUnifyPayHomePageWrapper {

    companion object {
        const val TAG = "CJUnifyPayHomePageWrapper"
    }

    val activity: FragmentActivity
    val payWrapper: CJUnifyPayWrapper
    val prePayWrapper: CJUnifyPrePayWrapper
    lateinit var uiModule: CJUnifyPayHomePageUIModule
    lateinit var methodModule: CJUnifyPayHomePageMethodModule
    val checkAgainManager: Lazy<CJUnifyPayCheckAgainManager>
    lateinit var preVerifyManager: CJUnifyPreVerifyManager
    val operationManager: CJUnifyPayOperationManager?
    val expandRetainEnabled: Lazy<Boolean>
    val cJUnifyPrePayCallback: CJUnifyPrePayCallback
    val unifyPayCallback: CJUnifyPayCallback
    var homepageState: UnifyPayHomepageState
    var preVerifyStrategy: PreVerifyTypeStrategy? = null
    var preVerifyStrategy2: PreVerifyTypeStrategy? = null
    val paramMap = HashMap<String, String>()
    var tradeConfirmResp: ICJUnifyPayTradeConfirmResp? = null
    val adapterProxy: CJUnifyPayAdapterProxy?
    var currentProcess: String? = null
    val optionShowInfoStorage: OptionShowInfoStorage

    /**
     * Routes the confirmed pay method to the pre-pay, third-party payment or pre-verify flow.
     */
    fun onConfirm(selectMethod: CJUnifyPayMethodTuple?, oldSelectMethod: CJUnifyPayMethodTuple?, from: Int) {
        val tuple = selectMethod ?: getDefaultTuple()
        // The monitor is captured once so that the async report and the synchronous path use the
        // same instance.
        val monitor = pageMonitor
        val reportAsset = tuple?.realAssetInfo?.let {
            CJUnifyPayAssetInfoUtils.getReportAssetInfo(it)
        }
        // The confirm report runs on the logic pool when the adapter asks for it
        if (adapterProxy?.isMonitorAsync() ?: false) {
            CJPool.executeLogic({ monitor.reportConfirmClick(from, reportAsset) })
        } else {
            monitor.reportConfirmClick(from, reportAsset)
        }
        // The pay wrapper is reset on every confirm before routing, including when no method
        // resolves.
        payWrapper.reset(null)
        CJLogger.i(
            TAG,
            "onConfirm, from=" + from +
                ",  " +
                tuple +
                ", selectMethod=" +
                selectMethod
        )
        refreshUi()
        // Without a selected or default method, the click is still reported, payWrapper is reset
        // and the UI refreshed, but no flow starts.
        tuple ?: return
        if (prePayWrapper.needPrePay(tuple)) {
            val checkAgain = checkAgainManager.value
            val showLoading = operationManager?.needShowLoading() ?: false
            // The pre-pay flow only runs inside the check-again continuation. showLoading is false
            // when there is no operation manager.
            checkAgain.showCheckAgain(activity, globalDataId, showLoading, true) {
                uiModule.showLoading(4000L, true)
                val prePayParams = CJUnifyPrePayParams(
                    currentSelectedMethod = tuple,
                    selectAsset = tuple.realAssetInfo,
                    process = toPrePayResponseSlice(
                        CJUnifyPayGlobalData.getOptUnifyPayGlobalData(globalDataId)?.renderInfo
                    ),
                    optionShowInfoList = optionShowInfoStorage.getOptionShowInfoString(tuple.optionShowInfoList),
                    loadingHeightPx = (uiModule.cjPayCheckoutCounterLoadingView as View).height.px()
                )
                val callback = cJUnifyPrePayCallback
                CJLogger.i(prePayWrapper.tag, "prePay")
                // The callback, params and storage must be set on prePayWrapper before
                // dispatching. The fallback lookup below reads prePayParams from the wrapper, and
                // the failure branch calls back through prePayCallback.
                prePayWrapper.prePayCallback = callback
                prePayWrapper.prePayParams = prePayParams
                prePayWrapper.optionShowInfoStorage = optionShowInfoStorage
                // Events after this point carry the "asset_std" biz tag in the shared callback
                // context.
                CJPayCallBackCenter.getInstance().cjContext.addEventBizTag("asset_std")
                // The selected method's real asset wins, and selectAsset is the fallback.
                val prePayAsset = prePayParams.currentSelectedMethod?.realAssetInfo ?: prePayParams.selectAsset
                // With a selected method, the action comes from its asset's extension jump info.
                // Otherwise the standard-asset jump info is used.
                val action = if (prePayParams.currentSelectedMethod != null) {
                    prePayAsset?.asset_extension_show_info?.jump_info?.action
                } else {
                    CJStandardAssetUtils.getJumpInfo(prePayWrapper.prePayParams?.selectAsset)?.action
                }
                // processState is set before each sub-process starts, so any result it reports
                // carries the matching state.
                when (action) {
                    JumpInfoBean.Action.BindCard.value -> {
                        prePayWrapper.processState = CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.BIND_CARD
                        prePayWrapper.bindCardProcess?.startBindCard(
                            prePayParams.currentSelectedMethod,
                            prePayParams.process?.tradeVerifySlice?.verifyParams,
                            prePayParams.optionShowInfoList,
                            prePayParams.selectAsset,
                            null
                        )
                    }
                    // Activating and unlocking credit pay share the CREDIT_PAY state and the same
                    // creditPayProcess entry point.
                    JumpInfoBean.Action.CreditPayActive.value -> {
                        prePayWrapper.processState = CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.CREDIT_PAY
                        prePayWrapper.creditPayProcess?.startCreditPay(prePayAsset, null, prePayParams.optionShowInfoList)
                    }
                    JumpInfoBean.Action.AddPwd.value -> {
                        prePayWrapper.processState = CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.ADD_PWD
                        prePayWrapper.setPwdProcess?.startSetPwd(prePayParams.currentSelectedMethod, prePayParams.selectAsset)
                    }
                    JumpInfoBean.Action.CreditPayUnlock.value -> {
                        prePayWrapper.processState = CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.CREDIT_PAY
                        prePayWrapper.creditPayProcess?.startCreditPay(prePayAsset, null, prePayParams.optionShowInfoList)
                    }
                    JumpInfoBean.Action.DirectBank.value -> {
                        prePayWrapper.processState = CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.DIRECT_BANK
                        prePayWrapper.directBankProcess?.startDirectBank(prePayParams.currentSelectedMethod, prePayParams.selectAsset)
                    }
                    JumpInfoBean.Action.IncomeActivate.value -> {
                        prePayWrapper.processState = CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.INCOME_PAY
                        prePayWrapper.incomePayProcess?.startIncomePay(prePayAsset)
                    }
                    JumpInfoBean.Action.BankResign.value -> {
                        prePayWrapper.processState = CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.BANK_RESIGN
                        prePayWrapper.bankResignProcess?.startBankResign(
                            prePayParams.selectAsset,
                            prePayParams.currentSelectedMethod,
                            prePayParams.optionShowInfoList
                        )
                    }
                    JumpInfoBean.Action.ActiveAndPay.value -> {
                        prePayWrapper.processState = CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.ACTIVE_AND_PAY
                        prePayWrapper.frontHomePageSignProcess?.startSign(prePayParams)
                    }
                    else -> {
                        // A null or unrecognised action reports FAILED_TO_EXPAND with whatever
                        // processState the wrapper already holds, since no branch above has set
                        // it.
                        prePayWrapper.prePayCallback?.onResult(
                            CJUnifyPreProcessCode.FAILED_TO_EXPAND,
                            null,
                            CJResourceFetcher.getString(prePayWrapper.contextRef.get(), 1174930398),
                            prePayWrapper.processState
                        )
                    }
                }
            }
        } else if (tuple.isThirdPayment()) {
            // A third-party method that needs the switch interaction, confirmed while expanded,
            // only collapses to the confirm state and moves the selection. No payment starts until
            // the next confirm, which arrives outside the expanded state.
            if (tuple.needSwitchThirdPaymentInteraction() && homepageState == UnifyPayHomepageState.EXPAND_STATE) {
                setHomepageState(UnifyPayHomepageState.CONFIRM_STATE, false)
                dispatchHomepageState(null)
                methodModule.switchSelectMethod(oldSelectMethod, tuple, false, null)
            } else {
                uiModule.showHomepageLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DUAL_COLOR_BALL)
                // Page monitoring is switched off before handing over to the third-party channel.
                setMonitorEnabled(false)
                val paymentChannelInfoJson = JSONObject().apply {
                    // The channel is identified to the pay flow only by the asset's primary
                    // category, as pay_type.
                    put("pay_type", tuple.realAssetInfo.asset_basic_show_info.primary_category)
                }
                CJLogger.i(
                    TAG,
                    "handleThirdChannelPay " +
                        "${tuple.realAssetInfo.asset_basic_show_info.primary_category}" +
                        " jhProcess:$currentProcess" +
                        " zgProcess:${CJUnifyPayGlobalData.getOptUnifyPayGlobalData(globalDataId)?.renderInfo?.process_info}" +
                        " ,processPassThrough:${tradeConfirmResp?.processPassThrough}"
                )
                val process = currentProcess
                val processPassThrough = tradeConfirmResp?.processPassThrough
                // Proxy, render info and host info are read from the global data entry for
                // globalDataId. When that entry is absent, each is null.
                val proxy = CJUnifyPayGlobalData.getOptUnifyPayGlobalData(globalDataId)?.adapterProxy
                val renderInfo = CJUnifyPayGlobalData.getOptUnifyPayGlobalData(globalDataId)?.renderInfo
                val hostInfo = CJUnifyPayGlobalData.getOptUnifyPayGlobalData(globalDataId)?.hostInfo
                // The comb scene comes first from the current process params, then from the global
                // adapter proxy, and falls back to an empty string.
                val curCombScene = payWrapper.processParams?.curCombScene
                    ?: CJUnifyPayGlobalData.getOptUnifyPayGlobalData(globalDataId)?.adapterProxy?.getCurCombScene() ?: ""
                payWrapper.startPay(
                    CJUnifyPayProcessParams(
                        null,
                        paymentChannelInfoJson,
                        tuple,
                        null,
                        process,
                        null,
                        processPassThrough,
                        null,
                        null,
                        proxy,
                        renderInfo,
                        hostInfo,
                        curCombScene
                    ),
                    unifyPayCallback
                )
            }
        } else {
            // Methods that need neither pre-pay nor a third-party channel go to pre-verify.
            // VERIFY_STATE ignores the confirm.
            when (homepageState) {
                UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                    // FRONT_HOMEPAGE_STATE and CONFIRM_STATE use preVerifyStrategy2 as it stands.
                    // If it is unset, startPreVerify receives null.
                    startPreVerify(preVerifyStrategy2?.preVerifyType)
                }
                UnifyPayHomepageState.EXPAND_STATE -> {
                    // Strategies are resolved here only while preVerifyStrategy2 is unset. If
                    // there is no comb sign, preVerifyStrategy becomes null and preVerifyStrategy2
                    // is looked up with a null sign.
                    if (preVerifyStrategy2 == null) {
                        val combSign = preVerifyManager.getPreVerifyType(null)
                        val combPreVerifyStrategy = if (combSign != null) {
                            preVerifyManager.getPreVerifyStrategy(null)
                        } else {
                            null
                        }
                        preVerifyStrategy = combPreVerifyStrategy
                        preVerifyStrategy2 = preVerifyManager.getPreVerifyStrategy(combSign)
                    }
                    startPreVerify(preVerifyStrategy2?.preVerifyType)
                }
                UnifyPayHomepageState.CONFIRM_STATE -> {
                    startPreVerify(preVerifyStrategy2?.preVerifyType)
                }
                UnifyPayHomepageState.VERIFY_STATE -> {
                }
            }
        }
    }
}
