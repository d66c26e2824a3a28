package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
import com.android.ttcjpaysdk.base.ktextension.ifNullOrEmpty
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ui.component.dialog.CJPayStdUIDialog
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.integrated.counter.data.unifypay.ICJUnifyPayTradeCreateResp
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayMethodModuleParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyTradeCreateScene
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateModel
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.UnifyPayHomepageState.CONFIRM_STATE
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.UnifyPayHomepageState.EXPAND_STATE
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.UnifyPayHomepageState.FRONT_HOMEPAGE_STATE
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.UnifyPayHomepageState.VERIFY_STATE
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageMethodModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageTopAreaModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyMethodListScene
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.CJUnifyPayOperationManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.base.UnifyPreVerifyBaseVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyPayAssetInfoUtils
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

class CJUnifyPayHomePageWrapperV2 : BaseWrapper(), ICJUnifyPayHomePageWrapper {

    private var preVerifyStrategy: PreVerifyTypeStrategy? = null
    private var cachedPreVerifyStrategy: PreVerifyTypeStrategy? = null
    private var process: String? = null
    private var forceExpand: Boolean = false
    private val activity: FragmentActivity
    private var fragmentManager: CJPayFragmentManager? = null
    private var cjContext: CJContext? = null
    private var refreshRequestId: Int = 0 //刷新交易检查请求id
    // 通过key从地址仓库CJUnifyPayGlobalData获取引用
    private var globalDataKey: Long = 0L

    // 交易信息View层
    private lateinit var uiModule: CJUnifyPayHomePageUIModule
    // 交易信息数据逻辑层
    private lateinit var methodModule: CJUnifyPayHomePageMethodModule
    private var operationManager: CJUnifyPayOperationManager? = null // 营销展示管理
    private var topAreaModule: CJUnifyPayHomePageTopAreaModule? = null // 顶部区域模块
    private var optionShowInfoStorage: OptionShowInfoStorage

    private lateinit var preVerifyManager: CJUnifyPreVerifyManager //资产收银台维护的前置处理管理类
    private var preVerifyBaseVM: UnifyPreVerifyBaseVM? = null
    private val preVerifyGetParams: PreVerifyGetParams
    private val preVerifyListener: PreVerifyListener
    private val preVerifyStackStateCallback: PreVerifyStackStateCallback
    private val preVerifyCommonDialog: PreVerifyCommonDialog
    private val preVerifyEventReporter: PreVerifyEventReporter
    private var homepageState: UnifyPayHomepageState // 首页状态

    companion object {
        private const val TAG = "CJUnifyPayHomePageWrapperV2"
    }

    fun handleTradeCreateResponse(
        initResp: ICJUnifyPayTradeCreateResp?, initModel: CJUnifyRefreshPreTradeCreateModel, requestId: Int, isLocalReqError: Boolean
    ) {
        //检查请求RequestId
        if(requestId < refreshRequestId) {
            CJLogger.w(TAG, "Ignored response from outdated homepage refreshrequestId: $requestId")
            return
        }
        // Views are kept only for a silent reload that neither starts verification nor asks for a
        // reset. Any other case resets them, even when the response failed.
        if (!initModel.isSilentReload || initModel.needStartVerify || initModel.needResetView) {
            resetViews()
        }

        if(initResp != null && initResp.isSuccess()) {
            CJLogger.i(TAG, "handleSuccessResponse isSilentReload:${initModel.isSilentReload}, needStartVerify: ${initModel.needStartVerify}，" +
                    " process=${initResp.getProcess()}")
            // 打点
            val traceId = initResp.getFeMetrics()?.optString("trace_id") ?: ""
            // The trace id falls back to an empty string when fe metrics or trace_id are missing.
            // It is pushed to both the callback center and the context so they stay in step.
            CJPayCallBackCenter.getInstance().setTraceId(traceId)
            cjContext?.setTraceId(traceId)
            process = initResp.getProcess() ?: ""
            // 请求成功 更新各个View状态
            renderCashierInfo(initResp.getUnifyCashierRenderInfo(), initModel.isSilentReload, initModel.needStartVerify, initModel.scene)
        } else {
            // Result code precedence: a local request error gives 109 whatever the response holds.
            // Otherwise no response gives 102, CA3100 gives 108, and CA3001 or any other code
            // gives 105.
            val resultCode = if (isLocalReqError) {
                109
            } else if(initResp == null) {
                102
            } else if(initResp.getCode() == "CA3100") {
                108
            } else if(initResp.getCode() == "CA3001") {
                105
            } else {
                105
            }
            // 静默刷新且错误码不在列表中时 只设置结果码
            if(initModel.isSilentReload && !listOf("CA3100", "CA3001").contains(initResp?.getCode())) {
                // A silent reload whose code is not CA3100 or CA3001 shows no dialog and only
                // records the result code. A null response counts as not in the list.
                CJPayCallBackCenter.getInstance().setResultCode(resultCode)
            }else {
                // When the activity is finishing or destroyed, the failure is dropped: no dialog
                // is shown and no result code is set.
                if(!activity.isFinishing && !activity.isDestroyed) {
                    // 网络弹窗拉起
                    val errorMessage = initResp?.getErrorMsg().ifNullOrEmpty(activity.getString(R.string.cj_pay_common_network_error_toast_content))

                    CJPayStdUIDialog.Builder(activity).apply {
                        setTitle(errorMessage)
                        setTitleBold(true)
                        val mainColor = ContextCompat.getColor(activity, R.color.cj_pay_color_blue_313c80)
                        val subColor = ContextCompat.getColor(activity, R.color.cj_pay_color_gray_4)
                        setMainOpTextColor(mainColor).setSubOpTextColor(subColor)
                        setVerticalStyle(false)
                        // Button index 0 is cancel and index 1 is retry.
                        // ShowTradeCreateRetryDialog relies on this order.
                        setOp(activity.getString(R.string.cj_pay_dialog_cancel), activity.getString(R.string.cj_pay_retry_confirm), ShowTradeCreateRetryDialog(initModel, this@CJUnifyPayHomePageWrapperV2, resultCode))
                    }.build().show()
                    CJLogger.i(TAG, "showTradeCreateRetryDialog")
                    // 弹窗打点
                    CJUnifyPayEventUtils.reportEvent("wallet_cashier_client_refresh_request_fail_pop_show", JSONObject().apply {
                        safePut("refresh_request_reason", initModel.scene?.getReason() ?: "")
                        safePut("error_code", initResp?.getCode())
                        safePut("error_msg", errorMessage)
                    })
                }
            }
        }
    }

    private inner class ShowTradeCreateRetryDialog(val initModel: CJUnifyRefreshPreTradeCreateModel, val instance: CJUnifyPayHomePageWrapperV2, val resultCode: Int): CJPayStdUIDialog.OnClickFuncListener {
        override fun onClickFunc(stdUIDialogButtonInfo: CJPayStdUIDialogButtonInfo, dialog: CJPayStdUIDialog, index: Int) {
            // Cancel hands resultCode to onConfirm without dismissing the dialog itself. Retry
            // dismisses the dialog first and then resends the same model with isRetry set.
            if (index == 0) { // cancel
                instance.onConfirm(null, null, resultCode)
                CJUnifyPayEventUtils.reportEvent("wallet_cashier_client_refresh_request_fail_pop_click", JSONObject().apply {
                    safePut(", ","back")
                })
            } else { // retry
                dialog.dismiss()
                //弹框重试
                requestPreTradeCreate(initModel, isRetry = true)
                CJUnifyPayEventUtils.reportEvent("wallet_cashier_client_refresh_request_fail_pop_click", JSONObject().apply {
                    safePut(",","retry")
                })
            }
        }
    }

    fun renderCashierInfo(renderInfo: UnifyCashierRenderInfo, isSilentReload: Boolean, needStartVerify: Boolean, scene: CJUnifyTradeCreateScene?) {
        // 保存请求结果
        CJUnifyPayGlobalData.Companion.getGlobalData(globalDataKey)?.renderInfo = renderInfo
        // 实际结果
        val initAssetInfoUIData = CJUnifyPayAssetInfoUtils.getSelectedMethodTuple(renderInfo)
        // A silent reload refreshes the list as an update. A full render treats it as paying
        // again.
        val methodModuleParams = CJUnifyPayMethodModuleParams(
            renderInfo = renderInfo,
            selectedMethodTuple = initAssetInfoUIData,
            scene = if(isSilentReload){CJUnifyMethodListScene.SCENE_UPDATE}else {CJUnifyMethodListScene.SCENE_PAY_AGAIN}
        )
        // methodModule准备MethodTuple
        methodModule.bindParams(methodModuleParams)

        // This reset happens after bindParams and before uiModule reads getMethodTuple, so the UI
        // gets the freshly bound tuple.
        resetMethodModule() // 重置方式列表展示状态

        // UIModule准备MethodTuple的UI展示
        uiModule.renderInfo = renderInfo
        uiModule.callbacks.onRenderInfoChanged.invoke()
        uiModule.resetMethodTupleUI(getMethodTuple())
        (renderInfo.pay_and_x_show_info).apply {
            // The option type is saved only when the marketing option is selectable. Otherwise the
            // stored value is left unchanged.
            if (choose) { // 营销可选状态更新
                optionShowInfoStorage.saveOptionType(option_type)
            }
        }
        // 顶部区域模块
        topAreaModule?.let {
            it.renderInfo = renderInfo
            // Both flags are cleared so that refreshView treats the top area as new and renders
            // and reports it again.
            it.hasShown = false
            it.hasRendered = false
            it.refreshView()
        }
        // 营销弹层逻辑
        operationManager?.showLoadingView(homepageState, renderInfo)

        // A silent reload without a selected method tuple skips the per-state refresh.
        // Verification info below is still updated.
        if(isSilentReload && initAssetInfoUIData != null) { //静默刷新根据methodTuple更新UI
            CJLogger.i(TAG, "isCombinePayMethod:${initAssetInfoUIData.isCombinePay()} ${initAssetInfoUIData.getRealAssetInfo().asset_meta_info.getUniqueSymbol()}")

            when (homepageState) {
                CONFIRM_STATE -> {
                    // 静默刷新 刷新二次确认页UI
                    methodModule.refreshSelectedMethodUI()
                }
                VERIFY_STATE -> {
                    // 静默刷新时 更新前置验证弹框中方式列表
                    methodModule.refreshSelectedMethodUI()
                }
                EXPAND_STATE -> {
                    // 刷新首页方式列表UI
                    methodModule.refreshMethodList(methodModuleParams.scene)
                }
                FRONT_HOMEPAGE_STATE -> {
                    getFrontHomePageUIModule().updateRenderInfo(renderInfo)
                }
            }
        }
        if(isSilentReload) {
            // 初始化静默刷新前置验证信息
            val preVerifyType = preVerifyManager.getPreVerifyType(renderInfo.asset_info)
            val curPreVerifyStrategy = preVerifyManager.getPreVerifyStrategy(preVerifyType)
            // 前置验证类型与新类型及其默认类型均不一致时更新
            if(cachedPreVerifyStrategy?.type != curPreVerifyStrategy.type
                && cachedPreVerifyStrategy?.type != curPreVerifyStrategy.defaultType) {
                cachedPreVerifyStrategy = curPreVerifyStrategy
                preVerifyStrategy = null
                CJLogger.i(TAG, "need update curPreVerifyTypeStrategy")
            }
            // A non-null pre-verify type for the asset always overrides the cache. It also sets
            // preVerifyStrategy to the manager's strategy for a null type.
            if(preVerifyType != null) {
                // 方式变化直接更新
                cachedPreVerifyStrategy = curPreVerifyStrategy
                preVerifyStrategy = preVerifyManager.getPreVerifyStrategy(null)
                CJLogger.i(TAG, "need update curPreVerifyTypeStrategy by method")

            }
            // 是否需要拉起前置验证
            if(needStartVerify) {
                CJLogger.i(TAG, "needStartVerify ${cachedPreVerifyStrategy?.type}")
                // Verification starts with the cached type, which the steps above may just have
                // updated.
                startPreVerify(cachedPreVerifyStrategy?.type, "base_verify")
            }
        } else {
            // A full render resets event params, the confirm page params and the verify VM before
            // rebuilding the pre-verify manager.
            initEventParams() //重置收银台打点
            getStandardPayProcess().setConfirmParams(null) //重置二次确认页
            preVerifyBaseVM = null
            // The old manager is released before a new one replaces it. Without a fragment
            // manager, the content res id falls back to 0.
            preVerifyManager.release() // 释放preVerifyManager
            preVerifyManager = CJUnifyPreVerifyManager(activity,
                fragmentManager?.getContentResId() ?: 0,
                preVerifyGetParams,
                preVerifyListener,
                preVerifyStackStateCallback,
                preVerifyCommonDialog,
                preVerifyEventReporter
            )
            val preVerifyType = preVerifyManager.getPreVerifyType(null)
            cachedPreVerifyStrategy = preVerifyManager.getPreVerifyStrategy(preVerifyType)
            // preVerifyStrategy is set only when a pre-verify type exists. Otherwise it is
            // cleared.
            preVerifyStrategy = if(preVerifyType != null) {
                preVerifyManager.getPreVerifyStrategy(null)
            } else null
            when (scene) {
                // The switch entry from the front homepage always lands in the expanded state and
                // never forces expansion.
                CJUnifyTradeCreateScene.SCENE_FRONT_HOME_PAGE_SWITCH -> {
                    // 首页会从前置首页切换入口进入
                    setHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
                }
                else -> {
                    // 使用上次收银台状态
                    setHomepageState(null, forceExpand || scene == CJUnifyTradeCreateScene.SCENE_SWITCH_ACCOUNT || (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE && scene == CJUnifyTradeCreateScene.SCENE_RETRY))
                }
            }
            uiModule.updatePreVerifyInfo(cachedPreVerifyStrategy)
            // The state must be applied before the per-state restore below, which reads
            // homepageState.
            switchHomepageState(homepageState, forceExpand)
                // 按照当前homepageState恢复页面状态
                when(homepageState) {
                    CONFIRM_STATE -> {
                        methodModule.refreshSelectedMethodUI()
                    }
                    VERIFY_STATE -> {
                        updatePreVerifyModuleUI(null)
                        methodModule.refreshSelectedMethodUI()
                    }
                    EXPAND_STATE -> {
                        methodModule.refreshMethodList(methodModuleParams.scene)
                    }
                    FRONT_HOMEPAGE_STATE -> {
                        getFrontHomePageUIModule().updateRenderInfo(renderInfo)
                    }
                }

            // 刷新方式列表UI
            refreshMethodTuple()

            // 页面曝光上报延后到视图post之后
            uiModule.rootView.post { getPageMonitor().reportPageImp() }
        }
        // 如果Dialog没有打开 则刷新DialogInfo
        if(!isDialogEnabled()) {
            // Dialog info is fetched again only while no dialog is enabled, so an active dialog
            // keeps its current info.
            getRetainDialogManager().fetchDialogInfoAsync(null)
        }
    }
}
