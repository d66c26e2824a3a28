package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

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
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.dypay.DyPayUtils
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
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPrePayWrapper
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
import com.bytedance.caijing.sdk.infra.base.event.CJBtmUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import java.util.HashMap

import kotlin.Lazy
import org.json.JSONObject

// This file holds the constructor of the unified pay home page wrapper. It wires up the
// pre-pay and pay wrappers, the lazy flags, the UI modules, the operation and pre-verify
// managers, the callbacks and the startup steps of the home page.
class CJUnifyPayHomePageWrapper(
    val activity: FragmentActivity,
    parentView: ViewGroup,
    private val globalDataId: Long
) : BaseWrapper(parentView), ICJUnifyPayHomePageWrapper {

    companion object {
        private const val USE_ROUND_CHECKBOX_DEFAULT = false
        private const val TAG = "CJUnifyPayHomePageWrapper"
    }

    /**
     * Both values come from the global data for this id at construction. If there is none,
     * adapterProxy is null, and so are fragmentManager and cjContext.
     */
    private val adapterProxy: CJUnifyPayAdapterProxy? = CJUnifyPayGlobalData.getData(globalDataId)?.adapterProxy
    private var hostInfo: CJPayHostInfo? = CJUnifyPayGlobalData.getData(globalDataId)?.hostInfo
    private var preVerifyStrategy : PreVerifyTypeStrategy? = null
    private var preVerifyStrategy2 : PreVerifyTypeStrategy? = null
    private var hasPendingState : Boolean = false
    private val fragmentManager: CJPayFragmentManager? = adapterProxy?.fragmentManager
    private val cjContext: CJContext? = adapterProxy?.cjContext
    private val isDegradeUnifyFetchOtp = lazy { IsDegradeUnifyFetchOtp() }

    /**
     * The stateEvent lambda runs later, not when it is declared. operationManager is checked with
     * isInitialized because it is assigned only in init, after this storage already exists.
     * methodModule is used without that check.
     */
    private val optionShowInfoStorage =
        OptionShowInfoStorage(stateEvent = {
            refreshConfirmInfo()
            if (::operationManager.isInitialized) {
                operationManager.onHomepageStateChange(homepageState)
            }
            if (homepageState == UnifyPayHomepageState.EXPAND_STATE) {
                methodModule.refreshMethodList(CJUnifyMethodListScene.SCENE_UPDATE_PROMOTION)
            } else {
                methodModule.collapseMethodList()
            }
        },
            callback = object : OptionShowInfoStorageCallback {
                override fun onInit() {

                }

                override fun onChoose(showInfo: PaymentMethodOptionShowInfo) {

                }

                override fun onUnchoose() {

                }
            })
    private var homepageState : UnifyPayHomepageState = UnifyPayHomepageState.EXPAND_STATE
    private val prePayWrapper: CJUnifyPrePayWrapper = CJUnifyPrePayWrapper(activity, hostInfo, globalDataId)
    private val paramMap : HashMap<String, String> = HashMap()
    /**
     * This equals the code that CANCELABLE_PAY passes to finishWithCode.
     */
    private var defaultResultCode = 104
    private val payWrapper: CJUnifyPayWrapper =
        CJUnifyPayWrapper(activity, hostInfo, fragmentManager, paramMap,
            globalDataId, adapterProxy)
            .apply {
                // Both wrappers share one storage instance, so the option chosen here is the one
                // the pay flow reads.
                optionShowInfoStorage = this@CJUnifyPayHomePageWrapper.optionShowInfoStorage
            }
    private var currentTitle: String = ""

    /**
     * Each flag reads ext_info once, on first access. Later render info updates do not change it.
     * Only the string "1" counts as true, and missing render info gives false.
     */
    private val newFilterVerifyLogic = lazy {
        CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.ext_info?.optString("new_filter_verify_logic", "0") == "1"
    }
    private val newRetainTrigger = lazy {
        CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.ext_info?.optString("new_retain_trigger", "0") == "1"
    }
    private val newSelectChannelLogic = lazy {
        // This holds the raw string, not a boolean, and it is "0" when render info or ext_info is
        // missing.
        CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.ext_info?.optString("new_select_channel_logic", "0") ?: "0"
    }
    private val nativeRetainConfig = lazy {
        NativeRetainConfig()
    }

    /**
     * The getters in uiConfig are evaluated on each read, not once. They read preVerifyManager,
     * which is lateinit, so they must not be called before init assigns it.
     */
    private val uiConfig = CJUnifyPayHomePageUIModule.CJUnifyPageHomePageUIConfig(CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo,
        getParams = object : CJUnifyPayHomePageUIModule.ICJUnifyGetParams {
            override val curMethodTuple: CJUnifyPayMethodTuple?
                get() = getMethodTuple()

            override val isPwdPayMethod: Boolean
                get() {
                    return prePayWrapper.isPwdPay(getMethodTuple())
                }

            override val thirdPayMethod: Boolean
                get() = getMethodTuple()?.isThirdPayment() ?: false

            override val verifyFlowChanged: Boolean
                get() {
                    return preVerifyStrategy2?.type == preVerifyManager.getMainType()
                }

            override val foreignCardMethod: Boolean
                get() = getMethodTuple()?.isForeignCard() ?: false

            override val currentIfFront: Boolean
                get() {
                    return preVerifyManager.currentType == preVerifyManager.getMainType()
                }

            override val preVerifyTypeSupported: Boolean?
                get() {
                    return preVerifyManager.isTypeSupported(preVerifyStrategy2?.type)
                }

            override fun getVoiceText(): String {
                val voiceVm = preVerifyManager.getViewModel(UnifyPreVerifyType.VERIFY_TYPE_VOICE_PRINT)
                return if (voiceVm is UnifyPreVerifyVoiceVM) {
                    // This returns "" when the voice print view model is missing or of another
                    // type, or when the config is absent.
                    voiceVm.getStringConfig("voice_tips_text", "") ?: ""
                } else {
                    ""
                }
            }

            override fun getTitle(): String {
                // The title falls back in order: first the pre-verify title for strategy2's type,
                // then the render info's pwd_page_title, then "".
                return preVerifyManager.getTitle(preVerifyStrategy2?.type) ?: CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.cashdesk_show_conf?.pwd_page_title ?: ""
            }

            override fun ifShowCheckRemind(): Boolean {
                return frontHomePageUIModule.shouldShowCheckRemind(CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo)
            }

            override fun ifShowArrowDownForeMoreAsset(): Boolean {
                return CJUnifyPayAssetInfoUtils.getFoldStyleDisplayInfo(CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo)?.isArrowDownForeMoreAsset() ?: false
            }
        },
        payActions = object : CJUnifyPayHomePageUIModule.ICJUnifyPayActions {
            override fun onCloseClick() {
                // Clicks are dropped while the UI is blocking. The same guard is used on the
                // confirm, top-right and panel handlers.
                if (uiModule.isBlocking) {
                    return
                }
                onBackPressed()
            }

            override fun onConfirmClick() {
                if (uiModule.isBlocking) {
                    return
                }
                updateMethodTuple()
            }

            override fun onTopRightBtnChange() {
                val monitor = currentPageMonitor()
                // The monitor is fetched on the calling thread, so the pooled task reports to the
                // page that was current at click time.
                if (adapterProxy?.enableAsyncMonitor() == true) {
                    CJPool.executeLogic { monitor.onTopRightBtnChange() }
                    return
                }
                monitor.onTopRightBtnChange()
            }

            override fun onTopRightBtnClick() {
                if (uiModule.isBlocking) {
                    return
                }
                uiModule.closeExtraPanel(true)
                val monitor = currentPageMonitor()
                if (adapterProxy?.enableAsyncMonitor() == true) {
                    CJPool.executeLogic { monitor.onTopRightBtnClick() }
                } else {
                    monitor.onTopRightBtnClick()
                }
                // In the front homepage with normal-mode action, the top-right button reloads the
                // pre-trade. The return skips the switch to the second pre-verify type.
                if (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
                    val actionType = CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.top_right_btn_info?.getActionType()
                    if (actionType == CJPayTopRightBtnInfo.ActionType.ON_NORMAL_MODE) {
                        reloadPreTrade(CJUnifyRefreshPreTradeCreateReq.ReloadFrom.TOP_RIGHT_BTN.getValue(), null)
                        return
                    }
                }
                // The view model of the current type is told about the click before the flow
                // switches to secondType.
                if (preVerifyStrategy2?.isSecondTypeUsable() == true) {
                    preVerifyManager.getViewModel(preVerifyStrategy2?.type)?.onTopRightBtnClick()
                    startPreVerify(preVerifyStrategy2?.secondType, "top_right")
                    return
                }
                CJLogger.i(TAG, "onTopRightBtnClick isSecondTypeUsable false")
            }

            override fun onTextClick(clickKey: String, event: Map<String, Any>?) {
                currentPageMonitor().onClick("click_pay_x_rec", clickKey, event)
            }

            override fun onPanelClick(event: MotionEvent, selectView: ConstraintLayout) {
                if (uiModule.isBlocking) {
                    return
                }
                // Hand the touch to the view model of the current pre-verify type, if it handles touches
                val currentType = preVerifyManager.currentType
                // The touch is ignored when there is no current type or when its view model does
                // not handle touch events.
                if (currentType != null) {
                    val viewModel = preVerifyManager.viewModels[currentType]
                    if (viewModel is IUnifyPreVerifyTouchEvent) {
                        viewModel.onTouchEvent(event, selectView)
                    }
                }
            }

            override fun payAndXStateChange(optionType: String?, choose: Boolean) {
                CJLogger.d(TAG, "payAndXStateChange choose:${choose} optionType:${optionType}")
                // When the option is unchosen, the current method is selected again so the list
                // shows it. The stored option type becomes null in that case.
                if (!choose) {
                    getMethodTuple()?.let { methodTuple ->
                        methodModule.selectMethod(methodTuple)
                    }
                }
                optionShowInfoStorage.setChosenOptionType(if (choose) optionType else null)
            }
        }, globalDataId = globalDataId)
    /**
     * This is "" when there is no adapter proxy or process name.
     */
    var currentProcess: String = CJUnifyPayGlobalData.getData(globalDataId)?.adapterProxy?.getProcessName() ?: ""

    private val paymentMethodCallback =
        PaymentMethodCallback(this)
    private val preVerifyGetParams = PreVerifyGetParams(this)
    private val preVerifyListener : IUnifyPreVerifyListener = object : IUnifyPreVerifyListener {
        override fun onPreVerifyResult(action: PreVerifyResultAction, json: JSONObject?) {
            // Verify loading is cleared before any branch runs, so it is always hidden, whatever
            // the result.
            updateVerifyLoading(false)
            CJLogger.i(TAG, "onPreVerifyResult resultAction:${action}")
            // Verify data is cleared for every result except CHECK_BY_SERVER, which still needs it
            // for the server-side check.
            if (action != PreVerifyResultAction.CHECK_BY_SERVER) {
                payWrapper.updateVerifyData(null)
            }
            when (action) {
                PreVerifyResultAction.CANCELABLE_PAY -> {
                    finishWithCode(104, null)
                }
                PreVerifyResultAction.LOGIN_INVALID -> {
                    finishWithCode(108, null)
                }
                PreVerifyResultAction.BACK_TO_CASHIER_HOME -> {
                    preVerifyManager.backToCashierHome()
                }
                PreVerifyResultAction.CHANGE_PAY_METHOD -> {
                    CJLogger.e(TAG, "onResultFromVerify CHANGE_PAY_METHOD, unexpected")
                }
                PreVerifyResultAction.CHECK_BY_SERVER -> {
                    // With a null json this branch does nothing, so neither the double verify nor
                    // onResultFromVerify runs.
                    json?.let {
                        val onCheckPassed = ResultFromVerifyCallback(this@CJUnifyPayHomePageWrapper, json, null)
                        fragmentManager?.let {
                            // The method tuple captured by the pay process takes priority over the
                            // current selection, so the double check uses the asset that was
                            // actually being paid.
                            val methodTuple = payWrapper.processParams?.methodTuple ?: getMethodTuple()
                            methodTuple?.getRealAssetInfo()?.let { realAssetInfo ->
                                val accountInfo = realAssetInfo.ext_info.regular_account_info
                                val info = CJUnifyPayDoubleVerifyFragment.CommonlyUsedAccountInfo.parse(accountInfo)
                                info?.let {
                                    // The double verify sheet is shown only when every step is
                                    // present: a fragment manager, a real asset and parseable
                                    // regular account info. onCheckPassed then continues the flow.
                                    // If any step is missing, the result goes straight to
                                    // onResultFromVerify.
                                    checkAgainManager.value.showDoubleVerify(fragmentManager, globalDataId, methodTuple, optionShowInfoStorage,
                                        ShowDoubleVerifyIfNeeded1(this@CJUnifyPayHomePageWrapper), info,
                                        ShowDoubleVerifyIfNeeded2(this@CJUnifyPayHomePageWrapper), onCheckPassed)
                                    return
                                }
                            }
                        }
                        onResultFromVerify(json, null)
                        return
                    }
                }
                PreVerifyResultAction.REFRESH -> {
                    // A null json passes a null code.
                    refreshCashier(json?.optString("code"))
                }
                else -> Unit
            }
        }

        override fun onPreVerifyAction(action: PreVerifyAction, json: JSONObject?) {
            when(action) {
                PreVerifyAction.SET_LOADING_STATUS -> {
                    // Loading counts as shown only when "show" is true. A null json or a missing
                    // key hides it.
                    val loading = json?.optBoolean("show", false) == true
                    if (loading) {
                        showUIModuleIfNotVerified()
                        setHomePageVisible(true)
                    } else {
                        hideLoading()
                        setHomePageVisible(false)
                    }
                }
                PreVerifyAction.SET_CONFIRM_STATUS -> {
                    // The confirm layout stays visible unless json explicitly sets "visible" to
                    // false, so a null json shows it. Motion event splitting is turned off while
                    // it is hidden.
                    if (json?.optBoolean("visible", true) != false) {
                        uiModule.confirmLayout.visibility = View.VISIBLE
                        (uiModule.rootView as ViewGroup).isMotionEventSplittingEnabled = true
                    } else {
                        uiModule.confirmLayout.visibility = View.INVISIBLE
                        (uiModule.rootView as ViewGroup).isMotionEventSplittingEnabled = false
                    }
                }
                PreVerifyAction.UPDATE_TITLE_BAR -> {
                    uiModule.updateTitleBar()
                }
                else -> {
                    CJLogger.w(TAG, "onPreVerifyAction unknownAction:${action}")
                }
            }
        }

        override fun onPreVerifyTypeChange(type: UnifyPreVerifyType, typeStrategy: PreVerifyTypeStrategy?, json: JSONObject?) {
            // The title is cleared before the strategy refresh, so it is rebuilt for the new type
            // and not kept from the old one.
            currentTitle = ""
            refreshPreVerifyStrategy(typeStrategy)
        }

    }

    private val preVerifyEventReporter = PreVerifyEventReporter()
    private val preVerifyCommonDialog = object : CJUnifyPreVerifyManager.OnCommonDialogListener {
        override fun showDialog(dialogBuilder: CJPayDialogBuilder) {
            getHomePageFragment()?.showCommonDialog(dialogBuilder)
        }

        override fun dismissDialog() {
            getDialog().dismissSafely()
        }

        override fun getDialog(): CJPayCommonDialog? =
            getHomePageFragment()?.commonDialog
    }
    private val preVerifyStackStateCallback = object : ICJPayVerifyStackStateCallback {
        override fun getUnknownFragmentHeight(): Int {
            return unknownFragmentHeight()
        }

        override fun performPageHeightAnimation(
            height: Int,
            show: Boolean,
            immediately: Boolean,
            needCancel: Boolean
        ) {
            // Only hiding has an effect: it records the panel's current height as expectHeight.
            // The height, immediately and needCancel arguments are not used.
            if (!show) {
                uiModule.expectHeight = uiModule.panelLayout.height
            }
        }
    }

    private lateinit var preVerifyManager: CJUnifyPreVerifyManager
    private lateinit var uiModule: CJUnifyPayHomePageUIModule
    private lateinit var methodModule: CJUnifyPayHomePageMethodModule

    private lateinit var operationManager: CJUnifyPayOperationManager
    private val operationCallback = object : CJUnifyPayOperationManager.OperationCallback {
        override fun onMethodChange(methodTuple: CJUnifyPayMethodTuple?) {
            this@CJUnifyPayHomePageWrapper.methodModule.onMethodChange(methodTuple)
        }

        override fun payAndXStateChange(optionType: String?, choose: Boolean) {
            CJLogger.d(TAG, "payAndXStateChange choose:${choose} optionType:${optionType}")
            // Same rule as the uiConfig payAndXStateChange: unchoosing selects the current method
            // again and clears the stored option type.
            if (!choose) {
                getMethodTuple()?.let { methodTuple ->
                    this@CJUnifyPayHomePageWrapper.methodModule.selectMethod(methodTuple)
                }
            }
            optionShowInfoStorage.setChosenOptionType(if (choose) optionType else null)
        }

        override fun onClick(event: String?, clickKey: String, params: Map<String, String>?) {
            currentPageMonitor().onClick(event, clickKey, params)
        }
    }

    private lateinit var topAreaModule: CJUnifyPayHomePageTopAreaModule
    private val topAreaCallback = object : CJUnifyPayHomePageTopAreaModule.TopAreaCallback {
        override fun onAvatarClick() {
            currentPageMonitor().onClick("click_avatar", "点击头像区头像", emptyMap())
        }

        override fun onSwitchAccount() {
            preVerifyManager.backToCashierHome()
            uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG)
            refreshPreTradeCreate(
                CJUnifyRefreshPreTradeCreateModel(
                    CJUnifyRefreshPreTradeCreateReq(), false,
                    false, CJUnifyTradeCreateScene.SCENE_SWITCH_ACCOUNT),
                null)
        }
    }

    private val frontHomePageAreaCallback: FrontHomePageAreaCallback = FrontHomePageAreaCallback(this)

    /**
     * This is lazy because it needs uiModule.frontHomePageContainer, and uiModule is only set in
     * init. The first access must come after that point.
     */
    private val frontHomePageUIModule by lazy { CJUnifyPayFrontHomePageUIModule(activity,
        uiModule.frontHomePageContainer, frontHomePageAreaCallback) }

    private val checkAgainManager : Lazy<CJUnifyPayCheckAgainManager> = lazy { CJUnifyPayCheckAgainManager() }
    private val retainDialogManager : Lazy<RetainDialogManager> = lazy { RetainDialogManager(this) }
    private val pageMonitor = lazy { PageMonitor(this) }

    /**
     * This is evaluated once, during construction. Any exception is logged and reported, and the
     * result falls back to USE_ROUND_CHECKBOX_DEFAULT, which is false.
     */
    private val useRoundCheckbox =
        try {
            CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.ext_info?.optString("unify_style_opt") == "1"
        } catch (e: Exception) {
            CJBasicCommonUtils.logException("CJUnifyPayHomePageWrapper#getUseRoundCheckbox", e)
            CJBasicCommonUtils.reportException("CJCatch", "CJUnifyPayHomePageWrapper#getUseRoundCheckbox", e)
            USE_ROUND_CHECKBOX_DEFAULT
        }

    private var appBackGroundListener: OnAppBackGroundListener? = null

    init {
        // Without an adapter proxy, back presses, destroy, render updates and focus changes never
        // reach this wrapper.
        if (adapterProxy != null) {
            adapterProxy.coreCallback = object : CJUnifyPayAdapterProxy.CJUnifyPayCoreCallback {
                override fun handleBackPressed(): Boolean {
                    return onBackPressed()
                }

                override fun onActivityDestroy(hostActivity: FragmentActivity) {
                    onDestroy()
                }

                override fun onRenderInfoUpdate(info: UnifyCashierRenderInfo) {
                    updateRenderInfo(info, false, false, null)
                }

                override fun onWindowFocusChanged(hasFocus: Boolean) {
                    CJLogger.i(TAG, "onWindowFocusChanged: ${hasFocus}")
                    if (hasFocus) {
                        onWindowFocusGained()
                    }
                }
            }
        }
        CJUnifyPayEventUtils.paramCallback = object : CJUnifyPayEventUtils.ParamCallback {
            override fun getPageFinder(): CJPageFinder {
                return CJPageFinder().via(parentView)
            }

            override fun getCommonParams(): Map<String, Any> {
                return currentPageMonitor().getCommonParams()
            }

            override fun getBusinessParams(): JSONObject? {
                return CJUnifyPayGlobalData.getData(globalDataId)?.businessParams?.toJson()
            }
        }
        CJUnifyPayGlobalData.getData(globalDataId)?.businessParams?.let { businessParams ->
            businessParams.extraParams = adapterProxy?.adapterModel?.extraParams
        }
        CJPayImmersedStatusBarUtils.setWindowStatusBarLightMode(activity.window, true)
        CJUnifyPayEventUtils.onEvent("wallet_rd_enter_doupay_process", null)
        CJBtmUtils.bindPageBtm(parentView, "a24331.b05824.c0.d0")

        // This is 0 when there is no fragment manager.
        val contentResId = fragmentManager?.contentResId ?: 0
        // The order of these steps matters. preVerifyManager must exist first, because the
        // uiConfig getters and getTitle read it. uiModule must exist before methodModule,
        // operationManager and topAreaModule, which take its containers.
        preVerifyManager = CJUnifyPreVerifyManager(activity, contentResId, preVerifyGetParams, preVerifyListener,
            preVerifyStackStateCallback, preVerifyCommonDialog, preVerifyEventReporter)
        uiModule = CJUnifyPayHomePageUIModule(activity, parentView, uiConfig, homepageState,
            paramMap = paramMap, optionShowInfoStorage)
        methodModule = CJUnifyPayHomePageMethodModule(activity, uiModule.scrollContainer,
            uiModule.getSelectMethodView(), optionShowInfoStorage, useRoundCheckbox = useRoundCheckbox, paymentMethodCallback = paymentMethodCallback,
            currentPageState = object : CJUnifyPayMethodParams {
                override fun isStandalone(): Boolean {
                    // The page counts as standalone when no DyPay parent view is configured.
                    return DyPayUtils.getDyPayData(globalDataId)?.processConfig?.dyPayParentView == null
                }

                override fun isPanelShowing(): Boolean {
                    // The panel counts as showing only when it is both shown and ready.
                    return uiModule.isPanelShown && uiModule.isPanelReady
                }

                override fun isExpandState(): Boolean {
                    return homepageState == UnifyPayHomepageState.EXPAND_STATE
                }

                override fun isFrontHomePageState(): Boolean {
                    return homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE
                }
            }, globalDataId = globalDataId)
        operationManager = CJUnifyPayOperationManager(activity, uiModule.xRecTopView, uiModule.operationContainer, uiModule.operationBottomContainer, CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo,
            assetInfoGetter = {
                methodModule.selectedAssetInfo
            }, optionShowInfoStorage, operationCallback, adapterProxy = adapterProxy)
        // The pay wrapper receives the operation manager only after it is built here. It cannot
        // use it earlier.
        payWrapper.operationManager = operationManager
        topAreaModule = CJUnifyPayHomePageTopAreaModule(activity, uiModule.topAreaContainer, CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo, topAreaCallback)
        val methodTuple = CJUnifyPayAssetInfoUtils.getInitMethodTuple(CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo)
        val methodModuleParams = CJUnifyPayMethodModuleParams(CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo, methodTuple, CJUnifyMethodListScene.SCENE_INIT)
        methodModule.initMethodList(methodModuleParams)
        initHomepageState(null, true)
        // The strategy must be computed before it is handed to uiModule on the next line.
        initPreVerifyStrategy()
        uiModule.updatePreVerifyStrategy(preVerifyStrategy2)
        applyHomepageState(homepageState, true)
        when(homepageState) {
            UnifyPayHomepageState.EXPAND_STATE -> {
                methodModule.refreshMethodList(methodModuleParams.scene)
            }
            UnifyPayHomepageState.CONFIRM_STATE -> {
                methodModule.collapseMethodList()
            }
            UnifyPayHomepageState.VERIFY_STATE -> {
                // The verify state starts pre-verify right away with strategy2's main type, tagged
                // "base_verify".
                startPreVerify(preVerifyStrategy2?.type, "base_verify")
                methodModule.collapseMethodList()
            }
            UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                frontHomePageUIModule.bindData(CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo)
            }
        }

        refreshConfirmInfo()
        // The pay-and-x choice from the render info is restored after refreshConfirmInfo. Setting
        // it fires the storage's stateEvent.
        if (CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.pay_and_x_show_info?.choose == true) {
            optionShowInfoStorage.setChosenOptionType(CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.pay_and_x_show_info?.option_type)
        }

        CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.toast_info?.toast_msg?.let {
            if (it.isNotEmpty()) {
                // The toast is posted 200 ms later. The toast and its event happen only for a
                // non-empty message.
                CJPool.postUIDelay(ShowInitToastRunnable(this, it), 200)
                CJUnifyPayEventUtils.onEventWithJson("wallet_cashier_change_activity_toast", JSONObject().apply {
                    safePut("title", it)
                })
            }
        }

        val cashDeskShowConf = CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.cashdesk_show_conf
        if (cashDeskShowConf?.isShowDarkBg() == true) {
            // The dark background is added only when a container view exists, and it fades in over
            // 400 ms.
            adapterProxy?.getContainerView()?.let { containerView ->
                val darkView = CJLayoutInflater.inflate(activity, containerView, com.android.ttcjpaysdk.cashiercore.R.layout.cj_pay_common_darkness_background)
                darkView.findViewById<View>(com.android.ttcjpaysdk.cashiercore.R.id.cj_pay_dark_logo).apply {
                    visibility = if (CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.cashdesk_show_conf?.shouldShowHomePageBgLogo() == true) View.VISIBLE else View.GONE
                }
                activity.isAlive()
                CJPayAnimationUtils.fadeInOrOutAnimation(darkView, true, activity, null, 400)
                CJPayImmersedStatusBarUtils.setLightStatusBar(activity, false)
            }
        }

        // Posting defers the page-show report until after init returns and the view's queue runs
        // it.
        parentView.post {
            currentPageMonitor().onPageShow()
            adapterProxy?.onHomePageShown()
        }

        if (!isPreloadDisabled()) {
            getPreloadManager().preload(null)
        }
        if (!isDegradeUnifyFetchOtp.value) {
            FingerPrintTotpProofread.proofread()
        }
        // The elvis keeps any listener already held, so at most one listener is registered through
        // this path.
        appBackGroundListener = appBackGroundListener ?: RegisterAppBackGroundListener().apply {
            CJServiceManager.getService(CJHostService::class.java)?.addAppBackGroundListener(this)
        }
        CJUnifyPayCommonUtils.reset()
        // This is called last, after every module and listener is set up.
        uiModule.onInitFinished()
    }

    /**
     * Kotlin runs property initializers and init blocks in source order, so this and
     * unifyPayCallback are still unassigned while the init block above runs. Nothing in init may
     * rely on them.
     */
    private val cJUnifyPrePayCallback = CJUnifyPrePayCallback(this)

    private val unifyPayCallback = UnifyPayCallback(this)
}
