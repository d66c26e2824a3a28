package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.ktextension.px
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPrePayParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.toPrePayResponseSlice
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageMethodModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule.HomepageLoadingStyle
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.CJUnifyPayOperationManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPrePayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreTradeConfirmParams
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyPayAssetInfoUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import org.json.JSONObject

/**
 * Homepage wrapper for the unified pay counter. Shared render, host and adapter data is looked up
 * through globalDataKey on every use, so a missing entry turns those fields into null rather than
 * failing.
 */
class CJUnifyPayHomePageWrapperV2 : BaseWrapper(), ICJUnifyPayHomePageWrapper {

    companion object;
    lateinit var activity: FragmentActivity        // 当前页面的FragmentActivity
    var isHomePageReady: Boolean = false
    var homePageId: String? = null
    var tradeConfirmResp: ICJUnifyPayTradeConfirmResp? = null     // 确认下单的返回结果
    var adapterProxy: CJUnifyPayAdapterProxy? = null
    lateinit var optionShowInfoStorage: OptionShowInfoStorage            // 选项显示信息的存储
    lateinit var homepageState: UnifyPayHomepageState             // 当前首页状态
    var globalDataKey: Long = 0                          // CJUnifyPayGlobalData 的 key
    var lastPageId: String? = null                           // 最近一次前验的来源

    var pageType: Int = 0

    val checkAgainManagerLazy: Lazy<CJUnifyPayCheckAgainManager> = lazy { CJUnifyPayCheckAgainManager() }
    lateinit var preVerifyManager: CJUnifyPreVerifyManager   // 前验管理器
    var preVerifyStrategy: PreVerifyTypeStrategy? = null
    var cachedPreVerifyStrategy: PreVerifyTypeStrategy? = null
    lateinit var uiModule: CJUnifyPayHomePageUIModule
    lateinit var methodModule: CJUnifyPayHomePageMethodModule
    var operationManager: CJUnifyPayOperationManager? = null

    lateinit var cJUnifyPrePayCallback: CJUnifyPrePayCallback
    lateinit var unifyPayCallback: UnifyPayCallback

    fun startPreVerifyAndRefresh(
        type: UnifyPreVerifyType?, popSource: String? = null, jsonObject: JSONObject? = null
    ) {
        CJLogger.i("CJUnifyPayHomePageWrapperV2", "startPreVerify $type, popSource: $popSource")
        // The source is recorded even when type is null and no strategy runs.
        lastPageId = popSource
        // A null type gives a null strategy, so the flow does nothing, but the check-again step
        // below still runs.
        var strategy = type?.let { preVerifyManager.strategyOf(it) }

        val flow = {
            strategy?.start(this, jsonObject, popSource)
        }

        // 前验方式无需二次确认时直接拉起
        if (strategy?.skipCheckAgain() == true) {
            // This runs at once, with no check-again step.
            flow.invoke()
            return
        }
        // A null operationManager counts as having no operation.
        checkAgainManagerLazy.value.checkAgain(
            activity, globalDataKey, operationManager?.hasOperation() ?: false,
            true, flow
        )
    }

    fun handlePrePay(
        jsonObject: JSONObject,
        preTradeConfirmParams: CJUnifyPreTradeConfirmParams?,
        prePayProcessState: CJUnifyPrePayWrapper.CJUnifyPrePayProcessState
    ) {
        CJLogger.i(
            "CJUnifyPayHomePageWrapperV2", "handlePrePay jhProcess:${homePageId} zgProcess:" +
                    "${CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.process_info}  , processPassThrough:" +
                    "${tradeConfirmResp?.processPassThrough}"
        )

        // 展示首页的loading
        if (prePayProcessState == CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.ACTIVE_AND_PAY
            && homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE
        ) {
            // 前置首页的loading
            uiModule.showLoading(HomepageLoadingStyle.CUSTOM_PANEL)
        } else if (prePayProcessState == CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.ADD_PWD) {
            // 设置密码时使用默认的loading样式
            uiModule.showLoading(
                isBindCard = prePayProcessState == CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.BIND_CARD || preTradeConfirmParams?.payType == "bind_card"
            )
        } else {
            // 默认的支付的Dialog
            uiModule.showLoading(
                HomepageLoadingStyle.DIALOG,
                isBindCard = prePayProcessState == CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.BIND_CARD || preTradeConfirmParams?.payType == "bind_card"
            )
        }

        // 绑卡后补充cvv等参数
        if (prePayProcessState == CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.BIND_CARD) {
            // optString returns an empty string for a missing key, so only values that are present
            // are copied and existing fields are never blanked.
            preTradeConfirmParams?.extra?.let {
                val cvv = it.optString("cvv")
                if (cvv.isNotEmpty()) {
                    jsonObject.safePut("cvv", cvv)
                }
                val foreignCardExt = it.optString("foreign_card_pay_ext")
                if (foreignCardExt.isNotEmpty()) {
                    jsonObject.safePut("foreign_card_pay_ext", foreignCardExt)
                }
            }
        }
        var tuple = methodTuple
        val s = homePageId
        // Merchant process data is passed only for bind-card flows, meaning the BIND_CARD state or
        // a payType of "bind_card". Every other flow gets null.
        val optionShowInfoList: JSONObject? =
            if (prePayProcessState != CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.BIND_CARD && preTradeConfirmParams?.payType != "bind_card") {
                null
            } else {
                preTradeConfirmParams?.extra
            }

        val processPassThrough = tradeConfirmResp?.processPassThrough
        // Bank info and jh_confirm_exts are forwarded only for "direct_bank". Other pay types get
        // null for both.
        val lynxCardModelStr =
            if (preTradeConfirmParams?.payType == "direct_bank") preTradeConfirmParams.bankInfo else null
        var jhConfirmExts: JSONObject? = null
        if (preTradeConfirmParams?.payType == "direct_bank") {
            jhConfirmExts =
                preTradeConfirmParams.extra?.optJSONObject("jh_confirm_exts")
        }
        // exts is taken from the current process params first, then from the adapter's exts, and
        // is an empty value if both are missing.
        val params = CJUnifyPayProcessParams(
            fields = jsonObject,
            tuple = tuple,
            jhProcess = s,
            merchantProcess = optionShowInfoList,
            processPassThrough = processPassThrough,
            lynxCardModelStr = lynxCardModelStr,
            passThroughOptions = jhConfirmExts,
            appConfig = CJUnifyPayGlobalData.getData(globalDataKey)?.adapterProxy,
            renderInfo = CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo,
            basicParams = CJUnifyPayGlobalData.getData(globalDataKey)?.hostInfo,
            exts = standardPayProcess.processParams?.exts ?: CJUnifyPayGlobalData.getData(globalDataKey)?.adapterProxy?.getExts().orEmpty(),
            methodTuple = getMethodTuple(standardPayProcess.processParams)
        )
        standardPayProcess.startPay(params, unifyPayCallback)
    }

    fun onConfirm(
        selectMethod: CJUnifyPayMethodTuple?,
        target: CJUnifyPayMethodTuple?,
        from: Int
    ) {
        // An explicit selection wins over the current methodTuple.
        val tuple = selectMethod ?: methodTuple

        // The monitor is captured here so the async report uses this instance even if pageMonitor
        // changes later.
        val monitor = pageMonitor
        val asset = tuple?.realAssetInfo?.let { CJUnifyPayAssetInfoUtils.normalizeAssetInfo(it) }
        // A null adapterProxy means the report is sent synchronously.
        if (adapterProxy?.shouldReportAsync() ?: false) {
            CJPool.executeLogic({ monitor.reportConfirmClick(from, asset) })
        } else {
            monitor.reportConfirmClick(from, asset)
        }
        // Extra params are cleared so values from an earlier confirm are not carried into this
        // payment.
        standardPayProcess.setExtraParams(null)
        CJLogger.i("CJUnifyPayHomePageWrapperV2", "onConfirm, from=$from,  $tuple, selectMethod=$selectMethod")
        // The refresh runs even when no tuple is resolved. In that case nothing else happens.
        refreshHomePage()

        if (tuple != null) {
            // Pre-pay is checked before the third-party branch, so a tuple needing pre-pay never
            // reaches the third-party channel here.
            if (standardPayProcess.needPrePay(tuple)) {
                checkAgainManagerLazy.value.checkAgain(
                    activity,
                    globalDataKey,
                    operationManager?.hasOperation() ?: false,
                    true
                ) {
                    // The loading is shown only after check-again lets the flow run. It uses a
                    // 4000 ms timeout.
                    uiModule.showLoadingWithTimeout(4000L, true)
                    val process = standardPayProcess
                    // Root view height and global data are read when the flow runs, not when
                    // confirm is tapped.
                    process.prePayWrapper.prePay(
                        optionShowInfoStorage,
                        CJUnifyPrePayParams(
                            method = tuple,
                            asset = tuple.realAssetInfo,
                            renderInfo = CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo.toPrePayResponseSlice(),
                            optionShowInfo = optionShowInfoStorage.buildOptionShowInfo(tuple.optionShowInfoList),
                            loadingBottom = (uiModule.rootView as View).height.px()
                        ),
                        cJUnifyPrePayCallback
                    )
                }
                // This returns whether or not check-again ends up running the flow.
                return
            }

            // 在需要走第三方渠道时进入这个分支
            if (tuple.isThirdPayment) {
                // In the expanded state this switches to the confirm state and selects the method
                // instead of paying. A later confirm then starts the payment.
                if (tuple.needSwitchThirdPaymentInteraction() && homepageState == UnifyPayHomepageState.EXPAND_STATE
                ) {
                    switchHomepageState(UnifyPayHomepageState.CONFIRM_STATE, false)
                    handleHomepageState(null)
                    methodModule.switchMethod(target, tuple, false, null)
                    return
                }
                uiModule.showLoading(HomepageLoadingStyle.DUAL_COLOR_BALL)
                // The monitor is disabled before control passes to the third-party channel.
                setMonitorEnabled(false)
                val fields = JSONObject()
                // The third-party pay type is the asset's primary category.
                fields.put("pay_type", tuple.realAssetInfo.asset_basic_show_info.primary_category)
                CJLogger.i(
                    "CJUnifyPayHomePageWrapperV2", "handleThirdChannelPay ${tuple.realAssetInfo.asset_basic_show_info.primary_category} jhProcess:${homePageId} zgProcess:" +
                            "${CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.process_info} ,processPassThrough:" +
                            "${tradeConfirmResp?.processPassThrough}"
                )
                val params = CJUnifyPayProcessParams(
                    fields = fields,
                    tuple = tuple,
                    jhProcess = homePageId,
                    processPassThrough = tradeConfirmResp?.processPassThrough,
                    appConfig = CJUnifyPayGlobalData.getData(globalDataKey)?.adapterProxy,
                    renderInfo = CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo,
                    basicParams = CJUnifyPayGlobalData.getData(globalDataKey)?.hostInfo,
                    exts = standardPayProcess.processParams?.exts ?: CJUnifyPayGlobalData.getData(globalDataKey)?.adapterProxy?.getExts().orEmpty()
                )
                standardPayProcess.startPay(params, unifyPayCallback)
                return
            }

            // Every state except VERIFY_STATE starts pre-verify with the cached strategy type. A
            // null type still goes through check-again.
            when (homepageState) {
                UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                    startPreVerifyAndRefresh(cachedPreVerifyStrategy?.type)
                }

                UnifyPayHomepageState.EXPAND_STATE -> {
                    // 展开态下直接确认时还没有前验方式，先取默认的前验方式
                    if (cachedPreVerifyStrategy == null) {
                        // Defaults are resolved only while no strategy is cached, so later
                        // confirms reuse the first result.
                        val type = preVerifyManager.getPreVerifyType(null)
                        // preVerifyStrategy is resolved from null, while the cached one is
                        // resolved from the default type.
                        preVerifyStrategy = if (type != null) {
                            preVerifyManager.resolveStrategy(null)
                        } else {
                            null
                        }
                        cachedPreVerifyStrategy =
                            preVerifyManager.resolveStrategy(type)
                    }

                    startPreVerifyAndRefresh(cachedPreVerifyStrategy?.type)
                }

                UnifyPayHomepageState.CONFIRM_STATE -> {
                    startPreVerifyAndRefresh(cachedPreVerifyStrategy?.type)
                }

                // Confirm does nothing while verification is in progress.
                UnifyPayHomepageState.VERIFY_STATE -> {
                    // 验证态下不处理
                }
            }
        }
    }
}
