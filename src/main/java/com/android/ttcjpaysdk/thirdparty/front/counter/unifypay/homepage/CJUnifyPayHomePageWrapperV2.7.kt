package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.isAlive
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.service.ICJPayVerifyStackStateCallback
import com.android.ttcjpaysdk.base.statusbar.CJPayImmersedStatusBarUtils
import com.android.ttcjpaysdk.base.ui.data.CJPayTopRightBtnInfo
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogBuilder
import com.android.ttcjpaysdk.base.utils.CJBasicCommonUtils
import com.android.ttcjpaysdk.base.utils.CJPayAnimationUtils
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.dypay.DyPayUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.dypay.bean.DyPayData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayMethodModuleParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyTradeCreateScene
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateModel
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateReq
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayFrontHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageMethodModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageTopAreaModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.contract.CJUnifyPayMethodParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyMethodListScene
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.CJUnifyPayOperationManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.api.IUnifyPreVerifyListener
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.api.IUnifyPreVerifyTouchEvent
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyAction
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyResultAction
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.UnifyPreVerifyVoiceVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.standard.core.CJStandardPayData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.standard.core.CJStandardPayProcess
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayCommonUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyPayAssetInfoUtils
import com.android.ttcjpaysdk.thirdparty.verify.mode.FingerPrintTotpProofread
import com.bytedance.caijing.sdk.infra.base.api.btm.CJPageFinder
import com.bytedance.caijing.sdk.infra.base.api.env.CJHostService
import com.bytedance.caijing.sdk.infra.base.api.env.OnAppBackGroundListener
import com.bytedance.caijing.sdk.infra.base.compat.CJLayoutInflater
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.caijing.sdk.infra.base.event.CJBtmUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import org.json.JSONObject

/**
 * 统一支付首页 Wrapper
 */
class CJUnifyPayHomePageWrapperV2(
    val activity: FragmentActivity,
    rootView: ViewGroup,
    val globalDataKey: Long,
) : BaseWrapper(rootView), ICJUnifyPayHomePageWrapper {

    companion object

    var preVerifyStrategy: PreVerifyTypeStrategy? = null
    // 当前预验证策略
    var cachedPreVerifyStrategy: PreVerifyTypeStrategy? = null
    var forceExpand: Boolean = false
    var isHomePageReady: Boolean = false

    /**
     * These values are read from the global data once, at construction. They are null when no
     * entry exists for globalDataKey.
     */
    val adapterProxy: CJUnifyPayAdapterProxy? =
        CJUnifyPayGlobalData.getData(globalDataKey)?.adapterProxy
    val hostInfo: CJPayHostInfo? = CJUnifyPayGlobalData.getData(globalDataKey)?.hostInfo
    val fragmentManager: CJPayFragmentManager? = adapterProxy?.fragmentManager()
    val cjContext: CJContext? = adapterProxy?.cjContext()
    // 是否降级统一拉取 OTP
    val degradeUnifyFetchOtpLazy: Lazy<Boolean> = lazy { IsDegradeUnifyFetchOtp().invoke() }

    /**
     * This callback reads methodModule and operationManager. It must not fire before the second
     * init block has assigned methodModule, because reading a lateinit property earlier throws.
     */
    val optionShowInfoStorage: OptionShowInfoStorage =
        OptionShowInfoStorage({
            refreshMethodTuple()
            operationManager?.onHomepageStateChanged(homepageState)
            // When the list is expanded it is shown again in the promotion-update scene so it
            // picks up the new option. In every other state it is hidden.
            if (homepageState == UnifyPayHomepageState.EXPAND_STATE) {
                methodModule.showMethodList(CJUnifyMethodListScene.SCENE_UPDATE_PROMOTION)
            } else {
                methodModule.hideMethodList()
            }
        }, OptionShowInfoStorageCallback())

    // 首页状态
    var homepageState: UnifyPayHomepageState = UnifyPayHomepageState.EXPAND_STATE

    val extraParams: HashMap<String, String> = hashMapOf()

    var pageType: Int = 104

    val lazyStandardPayData: Lazy<CJStandardPayData> = lazy {
        // An empty DyPayData is used when no flow data is stored for this key.
        val lazyPayFlowData = DyPayUtils.getData(globalDataKey) ?: DyPayData()
        CJStandardPayData(lazyPayFlowData, CJUnifyPayGlobalData.getData(globalDataKey))
    }
    val lazyStandardPayProcess: Lazy<CJStandardPayProcess> = lazy {
        CJStandardPayProcess(
            activity,
            lazyStandardPayData.value,
            fragmentManager,
            globalDataKey,
            adapterProxy,
            extraParams,
            CjStandardPayProcessCallback(),
            null
        )
    }

    /**
     * Property initialisers and init blocks run in declaration order. This first block therefore
     * builds the standard pay process before the UI and method modules exist, and it can only use
     * the properties declared above it.
     */
    init {
        getStandardPayProcess().optionShowInfoStorage = optionShowInfoStorage
    }

    var lastPageId: String = ""

    val lazyNewFilterVerifyLogic: Lazy<Boolean> = lazy {
        // These ext_info flags are on only when the value is exactly "1". A missing processInfo or
        // key leaves them off. Each flag is read once and cached.
        CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo?.ext_info?.optString("new_filter_verify_logic", "0") == "1"
    }
    val lazyNewRetainTrigger = lazy {
        CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo?.ext_info?.optString(
            "new_retain_trigger", "0"
        ) == "1"
    }
    /**
     * This falls back to "0" when any link in the chain is null.
     */
    val lazyNewSelectChannelLogic: Lazy<String> = lazy {
        CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo?.ext_info?.optString(
            "new_select_channel_logic", "0"
        ) ?: "0"
    }
    val nativeRetainConfigLazy = lazy { NativeRetainConfig() }
    val uiConfig = CJUnifyPayHomePageUIModule.CJUnifyPageHomePageUIConfig(
        CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo,
        object : CJUnifyPayHomePageUIModule.ICJUnifyGetParams {
            override fun getCurrentTuple(): CJUnifyPayMethodTuple? {
                return getMethodTuple()
            }

            override fun isCurrentTupleSupported(): Boolean {
                return getStandardPayProcess().isTupleSupported(getMethodTuple())
            }

            override fun isThirdPayment(): Boolean {
                return getMethodTuple()?.isThirdPayment() ?: false
            }

            override fun isPreferredVerifyType(): Boolean {
                // This compares the cached strategy's first type with the preferred type.
                // isActiveTypePreferred below uses the manager's active type instead.
                return cachedPreVerifyStrategy?.firstType == preVerifyManager.getPreferredVerifyType()
            }

            override fun isForeignCard(): Boolean {
                return getMethodTuple()?.isForeignCard() ?: false
            }

            override fun isActiveTypePreferred(): Boolean {
                return preVerifyManager.activeVerifyType == preVerifyManager.getPreferredVerifyType()
            }

            override fun isVerifyTypeEnabled(): Boolean? {
                return preVerifyManager.isTypeEnabled(cachedPreVerifyStrategy?.firstType)
            }

            override fun isArrowDownForeMoreAsset(): Boolean {
                return CJUnifyPayAssetInfoUtils.getFoldStyleDisplayInfo(CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo)?.isArrowDownForeMoreAsset() ?: false
            }

            override fun isFrontHomePage(): Boolean {
                return getFrontHomePageUIModule().shouldShowFrontHomePage(CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo)
            }

            override fun getVoiceTipsText(): String {
                val preVerifyVM = preVerifyManager.getViewModel(UnifyPreVerifyType.VERIFY_TYPE_VOICE_PRINT)
                return if (preVerifyVM is UnifyPreVerifyVoiceVM) {
                    preVerifyVM.getExtraString("voice_tips_text", "") ?: ""
                } else {
                    ""
                }
            }

            override fun getTitle(): String {
                // The verify title is used first, then the configured password page title, and
                // then an empty string.
                return preVerifyManager.getVerifyTitle(cachedPreVerifyStrategy?.firstType)
                    ?: CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo?.cashdesk_show_conf?.pwd_page_title
                    ?: ""

            }
        },
        object : CJUnifyPayHomePageUIModule.ICJUnifyPayActions {
            // Clicks are ignored while the page is loading.
            override fun onCloseClick() {
                if (uiModule.isLoading) return
                this@CJUnifyPayHomePageWrapperV2.onBackPressed()
            }

            override fun onConfirmClick() {
                if (uiModule.isLoading) return
                confirmPay()
            }

            override fun onTopRightBtnShow() {
                val pageMonitor = getPageMonitor()
                // When async monitoring is on, the report runs on the CJPool logic pool. The
                // return keeps it from being reported twice.
                if (adapterProxy?.isMonitorAsync() == true) {
                    CJPool.executeLogic({ pageMonitor.reportTopRightBtnShowEvent() })
                    return
                }
                pageMonitor.reportTopRightBtnShowEvent()
            }

            override fun onTopRightBtnClick() {
                if (uiModule.isLoading) return
                uiModule.updateTopRightBtnState(true)
                val pageMonitor = getPageMonitor()
                if (adapterProxy?.isMonitorAsync() == true) {
                    CJPool.executeLogic({ pageMonitor.reportTopRightBtnClickEvent() })
                } else {
                    pageMonitor.reportTopRightBtnClickEvent()
                }
                // On the front homepage, a normal-mode action reloads the page instead of
                // switching the verify type.
                if (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE
                    && CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo?.top_right_btn_info?.getActionType() == CJPayTopRightBtnInfo.ActionType.ON_NORMAL_MODE) {
                    this@CJUnifyPayHomePageWrapperV2.reloadHomePage(
                        CJUnifyRefreshPreTradeCreateReq.ReloadFrom.TOP_RIGHT_BTN.getValue(),
                        null
                    )
                    return
                }
                // The first type's view model is cancelled before the second type starts. Nothing
                // happens when the second type is not usable.
                if (cachedPreVerifyStrategy?.isSecondTypeUsable() == true) {
                    preVerifyManager.getViewModel(cachedPreVerifyStrategy?.firstType)?.onCancel()
                    handlePreVerifyState(cachedPreVerifyStrategy?.secondType, "top_right")
                    return
                }
                CJLogger.i("CJUnifyPayHomePageWrapperV2", "onTopRightBtnClick isSecondTypeUsable false")
            }

            override fun onPayXRecClick(eventName: String, extraParams: Map<String, String>) {
                getPageMonitor().reportClickEvent("click_pay_x_rec", eventName, extraParams)
            }

            override fun onContentTouchEvent(ev: MotionEvent, contentView: ConstraintLayout) {
                if (uiModule.isLoading) return
                val manager = preVerifyManager
                val type = manager.activeVerifyType
                if (type != null) {
                    // Touches go only to the active verify type's view model, and only if it
                    // handles touch events.
                    val preVerifyVM = manager.verifyViewModels[type]
                    if (preVerifyVM is IUnifyPreVerifyTouchEvent) {
                        preVerifyVM.dispatchTouchEvent(ev, contentView)
                    }
                }
            }

            /**
             * Pay And X 选中状态变化
             * @param choose true：选中/false：未选中
             */
            override fun onPayAndXStateChange(optionType: String, choose: Boolean) {
                //Pay And X选择回调
                CJLogger.d("CJUnifyPayHomePageWrapperV2", "payAndXStateChange choose:$choose optionType:$optionType")
                // When PayAndX is deselected, the current tuple is applied to the list again. The
                // option type becomes null so the storage holds no selection.
                if (!choose) {
                    getMethodTuple()?.let {
                        methodModule.updateSelectedTuple(it)
                    }
                }
                optionShowInfoStorage.setOptionType(if (!choose) null else optionType)
            }
        },
        globalDataKey
    )
    val homePageId: String = CJUnifyPayGlobalData.getData(globalDataKey)?.adapterProxy?.getHomePageId() ?: ""
    val paymentMethodCallback = PaymentMethodCallback()
    val preVerifyGetParams = PreVerifyGetParams()
    val preVerifyListener = object : IUnifyPreVerifyListener {
        override fun onPreVerifyResult(action: PreVerifyResultAction, data: JSONObject) {
            // Monitoring is turned off before the result is acted on.
            setMonitorEnabled(false)
            CJLogger.i("CJUnifyPayHomePageWrapperV2", "onPreVerifyResult resultAction:$action")
            onResultFromVerify(action, data)
        }

        override fun onPreVerifyAction(action: PreVerifyAction, data: JSONObject) {
            when (action) {
                PreVerifyAction.SET_LOADING_STATUS -> {
                    // A missing "show" key is treated as hide. That resets the views and hides the
                    // page.
                    if (data.optBoolean("show", false)) {
                        showHomepageIfNotVerified()
                        setPageVisible(true)
                    } else {
                        resetViews()
                        setPageVisible(false)
                    }
                }

                PreVerifyAction.UPDATE_TITLE_BAR -> {
                    uiModule.updateTitleBar()
                }

                PreVerifyAction.SET_CONFIRM_STATUS -> {
                    // A missing "visible" key keeps the confirm area visible. Motion event
                    // splitting follows the confirm area's visibility. The cast throws if
                    // contentView is not a ViewGroup.
                    if (data.optBoolean("visible", true)) {
                        uiModule.confirmLayout.visibility = View.VISIBLE
                        (uiModule.contentView as ViewGroup).setMotionEventSplittingEnabled(true)
                    } else {
                        uiModule.confirmLayout.visibility = View.INVISIBLE
                        (uiModule.contentView as ViewGroup).setMotionEventSplittingEnabled(false)
                    }
                }

                else -> {
                    CJLogger.w("CJUnifyPayHomePageWrapperV2", "onPreVerifyAction unknownAction:$action")
                }
            }

        }

        override fun onPreVerifyTypeChanged(step: UnifyPreVerifyType, preVerifyTypeStrategy: PreVerifyTypeStrategy, data: JSONObject?) {
            // The last page id is cleared on every verify type change, and the new strategy is
            // then applied.
            lastPageId = ""
            refreshPreVerifyStrategy(preVerifyTypeStrategy)
        }
    }

    val preVerifyEventReporter = PreVerifyEventReporter()

    val preVerifyCommonDialog = object : CJUnifyPreVerifyManager.OnCommonDialogListener {
        override fun dismissDialog() {
            getCommonDialog().dismissSafely()
        }

        override fun getCommonDialog(): CJPayCommonDialog? {
            return findHomePageFragment()?.commonDialog
        }

        override fun showCommonDialog(data: CJPayDialogBuilder) {
            findHomePageFragment()?.showDialog(data)
        }
    }

    /**
     * 验证栈流程栈状态回调
     */
    val preVerifyStackStateCallback = object : ICJPayVerifyStackStateCallback {
        override fun performPageHeightAnimation(pageHeight: Int, needChangeState: Boolean, isPush: Boolean, isAnimationScenes: Boolean) {
            // The panel height is stored only when the page state is not going to change.
            if(!needChangeState){
                uiModule.lastPageHeight = uiModule.panelLayout.height
            }
        }
        override fun getUnknownFragmentHeight(): Int {
            return getHomePageHeight()
        }
    }

    val operationCallback = object : CJUnifyPayOperationManager.OperationCallback {
        override fun onPayAndXChange(eventName: String, fromAction: Boolean) {
            CJLogger.d("CJUnifyPayHomePageWrapperV2", "payAndXStateChange choose:$fromAction optionType:$eventName")
            // This matches onPayAndXStateChange: a change that did not come from a user action
            // reselects the current tuple and clears the option type.
            if (!fromAction) {
                getMethodTuple()?.let {
                    methodModule.updateSelectedTuple(it)
                }
            }
            optionShowInfoStorage.setOptionType(if (!fromAction) null else eventName)
        }

        override fun onReportEvent(ability: String, eventName: String, extraParams: Map<String, String>) {
            getPageMonitor().reportClickEvent(ability, eventName, extraParams)
        }

        override fun onTupleSelected(method: CJUnifyPayMethodTuple) {
            methodModule.selectTuple(method)
        }
    }

    val topAreaCallback: CJUnifyPayHomePageTopAreaModule.TopAreaCallback = object : CJUnifyPayHomePageTopAreaModule.TopAreaCallback {
        override fun onSwitchAccount() {
            // The flow returns to the cashier home first. The loading dialog covers the
            // switch-account refresh, which has no callback.
            preVerifyManager.backToCashierHome()
            uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG)
            val requestModel = CJUnifyRefreshPreTradeCreateModel(
                CJUnifyRefreshPreTradeCreateReq(),
                false,
                false,
                CJUnifyTradeCreateScene.SCENE_SWITCH_ACCOUNT
            )
            refreshPreTradeCreate(requestModel, null)
        }

        override fun onAvatarClick() {
            getPageMonitor().reportClickEvent("click_avatar", "点击头像区头像", emptyMap<String, String>())
        }
    }

    val frontHomePageAreaCallback: FrontHomePageAreaCallback = FrontHomePageAreaCallback()
    val frontHomePageUIModuleLazy = lazy {
        CJUnifyPayFrontHomePageUIModule(activity, uiModule.frontHomePageContainer, frontHomePageAreaCallback)
    }

    val checkAgainManagerLazy: Lazy<CJUnifyPayCheckAgainManager> = lazy { CheckAgainManager().invoke() }

    val lazyRetainDialogManager = lazy { RetainDialogManager() }

    val lazyPageMonitor = lazy { PageMonitor() }

    lateinit var uiModule: CJUnifyPayHomePageUIModule
    lateinit var methodModule: CJUnifyPayHomePageMethodModule
    var operationManager: CJUnifyPayOperationManager? = null
    lateinit var preVerifyManager: CJUnifyPreVerifyManager
    // 首页top区域模块
    lateinit var topAreaModule: CJUnifyPayHomePageTopAreaModule
    var appBackGroundListener: OnAppBackGroundListener? = null

    init {
        // These callbacks are installed only when an adapter proxy exists. Without one, back
        // presses, activity destroy, render updates and focus changes are not routed to this
        // wrapper.
        if (adapterProxy != null) {
            adapterProxy.coreCallback = object :
                CJUnifyPayAdapterProxy.CJUnifyPayCoreCallback {
                override fun handleBackPressed(): Boolean {
                    return this@CJUnifyPayHomePageWrapperV2.onBackPressed()
                }

                override fun onActivityDestroy(activity: FragmentActivity) {
                    this@CJUnifyPayHomePageWrapperV2.onDestroy()
                }

                override fun onRenderInfoUpdate(response: UnifyCashierRenderInfo) {
                    renderCashierInfo(response, false, false, null)
                }

                override fun onWindowFocusChanged(hasFocus: Boolean) {
                    CJLogger.i("CJUnifyPayHomePageWrapperV2", "onWindowFocusChanged: $hasFocus")
                    // Pre-verification is triggered again every time the window regains focus.
                    if (hasFocus) {
                        triggerPreVerify()
                    }
                }
            }
        }
        if (CJEnv.isDebugOrLocalTest()) {
            CJPayBasicUtils.displayToast(this.activity.applicationContext, "财经sdk已命中统一核心层", Toast.LENGTH_SHORT)
        }
        // This callback is assigned on each construction and replaces any earlier one. Event
        // parameters then come from the most recently built wrapper.
        CJUnifyPayEventUtils.paramCallback = object : CJUnifyPayEventUtils.ParamCallback {
            override fun getPageFinder() = CJPageFinder().via(rootView)
            override fun getExtraParams() = getPageMonitor().getEventParams()

            override fun getBusinessParams(): JSONObject? {
                return CJUnifyPayGlobalData.getData(globalDataKey)?.lazyMethodAdapterData?.toBusinessParams()
            }
        }
        //设置公参
        CJUnifyPayGlobalData.getData(globalDataKey)?.lazyMethodAdapterData?.commonParams = adapterProxy?.adapterModel?.commonParams

        //修改状态栏
        CJPayImmersedStatusBarUtils.setWindowStatusBarLightMode(activity.window, true)
        //上报唤起载体事件
        CJUnifyPayEventUtils.onEvent("wallet_rd_enter_doupay_process", null)
        CJBtmUtils.bindBtm(rootView, "a24331.b05824.c0.d0")
        // The pre-verify manager is assigned before the UI module is built, because the uiConfig
        // getters read it. If those getters run during construction, an unassigned manager would
        // throw.
        preVerifyManager = CJUnifyPreVerifyManager(
            activity,
            fragmentManager?.getContentResId() ?: 0,
            preVerifyGetParams,
            preVerifyListener,
            preVerifyStackStateCallback,
            preVerifyCommonDialog,
            preVerifyEventReporter
        )
        uiModule = CJUnifyPayHomePageUIModule(
            this.activity,
            rootView,
            uiConfig,
            homepageState,
            extraParams,
            optionShowInfoStorage
        )

        // The method module is built from views owned by the UI module, so it must come after it.
        methodModule = CJUnifyPayHomePageMethodModule(
            activity,
            uiModule.scrollContainer,
            uiModule.getSelectMethodView(),
            optionShowInfoStorage,
            try {
                CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo?.ext_info?.optString("unify_style_opt") == "1"
            } catch (e: Exception) {
                CJBasicCommonUtils.monitorException("CJUnifyPayHomePageWrapperV2#getUseRoundCheckbox", e)
                CJBasicCommonUtils.logCatch("CJCatch", "CJUnifyPayHomePageWrapperV2#getUseRoundCheckbox", e)
                false
            },
            paymentMethodCallback,
            object : CJUnifyPayMethodParams {
                override fun isExpandState(): Boolean = homepageState == UnifyPayHomepageState.EXPAND_STATE

                override fun isFrontHomepageState(): Boolean = homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE
                override fun isStandalonePage(): Boolean {
                    // The page counts as standalone when no DyPay parent view is configured.
                    return DyPayUtils.getData(globalDataKey)?.DyPayConfig?.dyPayParentView == null
                }

                override fun isMethodAreaVisible(): Boolean {
                    // The method area counts as visible only when it is both shown and ready.
                    return uiModule.isMethodAreaShown && uiModule.isMethodAreaReady
                }

            },
            globalDataKey
        )
        // The selected method is passed as a lambda, so the operation manager reads methodModule's
        // selection at call time rather than once here.
        operationManager = CJUnifyPayOperationManager(
            this.activity, uiModule.xRecTopView, uiModule.operationContainer, uiModule.operationBottomContainer,
            CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo,
            { methodModule.selectedMethod }, optionShowInfoStorage, operationCallback, adapterProxy
        )
        //设置标准支付流程中的操作模块
        getStandardPayProcess().operationManager = operationManager

        topAreaModule = CJUnifyPayHomePageTopAreaModule(this.activity, uiModule.topAreaContainer, CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo, topAreaCallback)
        //初始化渲染首页
        val defaultTuple = CJUnifyPayAssetInfoUtils.getDefaultTuple(CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo)
        val params = CJUnifyPayMethodModuleParams(
            CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo,
            defaultTuple,
            CJUnifyMethodListScene.SCENE_INIT
        )
        // Order matters here: render the list, derive the state, set event params, and push the
        // strategy into the UI. Only then is the state applied and its matching area shown.
        methodModule.renderMethodList(params)
        updateHomepageState(null, true)
        initEventParams()
        uiModule.updatePreVerifyStrategy(cachedPreVerifyStrategy)
        switchHomepageState(homepageState, true)
        when (homepageState) {
            UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                getFrontHomePageUIModule().renderFrontHomePage(CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo)
            }
            UnifyPayHomepageState.EXPAND_STATE -> {
                methodModule.showMethodList(params.scene)
            }

            UnifyPayHomepageState.CONFIRM_STATE -> {
                methodModule.hideMethodList()
            }

            // The verify state starts pre-verification with the strategy's first type right away
            // and hides the method list.
            UnifyPayHomepageState.VERIFY_STATE -> {
                handlePreVerifyState(cachedPreVerifyStrategy?.firstType, "base_verify")
                methodModule.hideMethodList()
            }
        }

        refreshMethodTuple()

        //PayAndX 默认选中
        if (CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo?.pay_and_x_show_info?.choose == true) {
            optionShowInfoStorage.setOptionType(
                CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo?.pay_and_x_show_info?.option_type
            )
        }
        val toastMsg = CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo?.toast_info?.toast_msg ?: ""
        if (toastMsg.isNotEmpty()) {
            // The toast is shown after a 200 ms delay. The toast event is reported immediately,
            // even though the toast may not have appeared yet.
            CJPool.postUIDelay({
                CJPayBasicUtils.displayToast(activity, toastMsg, Toast.LENGTH_SHORT)
            }, 200L)
            val toastParams = JSONObject()
            toastParams.safePut("title", toastMsg)
            CJUnifyPayEventUtils.reportEvent("wallet_cashier_change_activity_toast", toastParams)
        }

        // The dark background is added only when the config asks for it and the adapter supplies a
        // container.
        if (CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo?.cashdesk_show_conf?.isShowDarkBg() == true) {
            val bgContainer = adapterProxy?.getDarkBgContainer()
            if (bgContainer != null) {
                val newChangeView = CJLayoutInflater.inflate(activity, bgContainer, 1174864214)
                val img = newChangeView.findViewById<View>(1174799660)
                img.visibility =
                    if (CJUnifyPayGlobalData.getData(globalDataKey)?.processInfo?.cashdesk_show_conf?.shouldShowHomePageBgLogo() == true) View.VISIBLE else View.GONE
                activity.isAlive()
                // The new background fades in over 400 ms, and the status bar then switches to
                // dark mode.
                CJPayAnimationUtils.fadeInOrOutAnimation(
                    newChangeView,
                    true,
                    activity,
                    null,
                    400L
                )
                CJPayImmersedStatusBarUtils.adjustStatusBarMode(activity, false)
            }
        }
        // The page impression and the shown callback run from the view's message queue, after this
        // constructor has returned.
        rootView.post {
            getPageMonitor().reportPageImp()
            adapterProxy?.onHomePageShown()
        }
        // The retain dialog manager is prepared here only when isDialogEnabled() returns false.
        if (!isDialogEnabled()) {
            getRetainDialogManager().prepare(null)
        }
        // OTP prefetch is skipped when unified OTP fetching is degraded.
        if (degradeUnifyFetchOtpLazy.value.not()) {
            FingerPrintTotpProofread.prefetch()
        }
        // The background listener is created at most once per wrapper. If CJHostService is not
        // available, it is kept but never registered.
        var listener = appBackGroundListener
        if (listener == null) {
            listener = RegisterAppBackGroundListener()
            val cjHostService = CJServiceManager.getService(CJHostService::class.java)
            cjHostService?.addAppBackGroundListener(listener)
        }
        appBackGroundListener = listener
        CJUnifyPayCommonUtils.onHomePageCreated()
        uiModule.onInitFinished()

    }

    val cJUnifyPrePayCallback = CJUnifyPrePayCallback()
    val unifyPayCallback = UnifyPayCallback()

    private fun onResultFromVerify(action: PreVerifyResultAction?, data: JSONObject?) {
        // The stored verify result is cleared for every action, including a null one, except
        // CHECK_BY_SERVER. That action still needs the result for the server check that follows.
        if (action != PreVerifyResultAction.CHECK_BY_SERVER) {
            getStandardPayProcess().updateVerifyResult(null)
        }
        when (action) {
            PreVerifyResultAction.REFRESH -> {
                reCreateTrade(data?.optString("code"))
            }

            PreVerifyResultAction.CANCELABLE_PAY -> {
                closeCashier(104, null)
            }

            PreVerifyResultAction.BACK_TO_CASHIER_HOME -> {
                preVerifyManager.backToCashierHome()
            }

            PreVerifyResultAction.LOGIN_INVALID -> {
                closeCashier(108, null)
            }

            PreVerifyResultAction.CHANGE_PAY_METHOD -> {
                CJLogger.e("CJUnifyPayHomePageWrapperV2", "onResultFromVerify CHANGE_PAY_METHOD, unexpected")
            }

            PreVerifyResultAction.CHECK_BY_SERVER -> {
                if (data == null) {
                    return
                }
                // The property is copied to a local so the null check smart-casts for the calls
                // below.
                val fragmentManager = fragmentManager
                if (fragmentManager == null) {
                    handleServerCheckResult(data, null)
                    return
                }
                val processInfo = getStandardPayProcess().fragmentParams
                // The tuple from the pay process's fragment params takes priority. The current
                // selection is used only when those params or their tuple are null.
                val currentTuple = processInfo?.methodTuple ?: getMethodTuple()
                val currentAssetInfo = currentTuple?.getRealAssetInfo()
                if (currentTuple == null || currentAssetInfo == null) {
                    handleServerCheckResult(data, null)
                    return
                }
                // If the fragment manager, tuple, asset info or regular account info is missing,
                // the server result is handled directly without the check-again page.
                val commonlyUsedAccountInfo = CJUnifyPayDoubleVerifyFragment.CommonlyUsedAccountInfo.parse(currentAssetInfo.ext_info.regular_account_info) ?: run {
                    handleServerCheckResult(data, null)
                    return
                }
                // The last callback sends the same server data on to handleServerCheckResult when
                // no second check is shown.
                checkAgainManagerLazy.value.showCheckAgainIfNeeded(
                    fragmentManager,
                    globalDataKey,
                    currentTuple,
                    optionShowInfoStorage,
                    { refreshMethodTuple() },
                    commonlyUsedAccountInfo,
                    { resetViews() },
                    { handleServerCheckResult(data, null) }
                )
                return
            }

            else -> {
            }
        }
    }

}
