/*
 * Runs the unified-pay cashier home page inside a FragmentActivity, reading the render info,
 * business params and adapter proxy stored in CJUnifyPayGlobalData under globalDataKey.
 * Construction wires the pre-verify manager and the UI, method, operation and top-area modules,
 * decides the starting homepageState (expand, confirm, verify or front home page) and renders it;
 * Kotlin runs the property initialisers and both init blocks top to bottom, so the callback
 * objects that reach uiModule or preVerifyManager must not fire before the second init. A confirm
 * tap goes to pre-pay, a third-party channel or the pre-verify flow, and verify results feed the
 * standard pay process. Pre-trade refreshes go through refreshPreTradeCreateData, are matched
 * against refreshRequestId and applied by renderCashierInfo, which may rebuild preVerifyManager.
 * Back presses pass a chain of interceptors and retain dialogs, and onDestroy releases everything
 * once.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.ifNullOrBlank
import com.android.ttcjpaysdk.base.ktextension.ifNullOrEmpty
import com.android.ttcjpaysdk.base.ktextension.isAlive
import com.android.ttcjpaysdk.base.ktextension.isNotEmptyString
import com.android.ttcjpaysdk.base.ktextension.isValid
import com.android.ttcjpaysdk.base.ktextension.px
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.safePutAll
import com.android.ttcjpaysdk.base.service.ICJPayVerifyStackStateCallback
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys
import com.android.ttcjpaysdk.base.smart.CJPaySmartTemperatureHelper
import com.android.ttcjpaysdk.base.statusbar.CJPayImmersedStatusBarUtils
import com.android.ttcjpaysdk.base.ui.CJPayInputKeyboardHelper
import com.android.ttcjpaysdk.base.ui.CJPaySquareToast
import com.android.ttcjpaysdk.base.ui.component.CJLoading
import com.android.ttcjpaysdk.base.ui.component.CJToast
import com.android.ttcjpaysdk.base.ui.component.dialog.CJPayStdUIDialog
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.base.ui.data.CJPayTopRightBtnInfo
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogBuilder
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils
import com.android.ttcjpaysdk.base.utils.CJBasicCommonUtils
import com.android.ttcjpaysdk.base.utils.CJHybridSharedStorageUtils
import com.android.ttcjpaysdk.base.utils.CJPayAnimationUtils
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJWalletCashierBtmUtils
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.integrated.counter.data.unifypay.ICJUnifyPayTradeCreateResp
import com.android.ttcjpaysdk.thirdparty.data.CJUnifyPayTradeCreateResponseBean
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.dypay.DyPayUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.dypay.bean.DyPayData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayBusinessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayMethodModuleParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPrePayParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyTradeCreateScene
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateModel
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateReq
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.UnifyPayHomepageState.CONFIRM_STATE
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.UnifyPayHomepageState.EXPAND_STATE
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.UnifyPayHomepageState.FRONT_HOMEPAGE_STATE
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.UnifyPayHomepageState.VERIFY_STATE
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayFrontHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageMethodModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageTopAreaModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule.HomepageLoadingStyle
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
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.UnifyPreVerifyPasswordVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.UnifyPreVerifyVoiceVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.base.UnifyPreVerifyBaseVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPrePayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreTradeConfirmParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.standard.core.CJStandardPayData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.standard.core.CJStandardPayProcess
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayCommonUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJButtonInfoLynxHelper
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyPayAssetInfoUtils
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.CJPayRetainEngine
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayRetainConfig
import com.android.ttcjpaysdk.thirdparty.verify.mode.FingerPrintTotpProofread
import com.bytedance.caijing.sdk.infra.base.api.btm.CJPageFinder
import com.bytedance.caijing.sdk.infra.base.api.env.CJHostService
import com.bytedance.caijing.sdk.infra.base.api.env.OnAppBackGroundListener
import com.bytedance.caijing.sdk.infra.base.compat.CJLayoutInflater
import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.caijing.sdk.infra.base.event.CJBtmUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.ss.android.ugc.aweme.lite.cj_plugin.R
import kotlin.Lazy
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * 统一支付首页 Wrapper
 */
class CJUnifyPayHomePageWrapperV2(
    val activity: FragmentActivity,
    rootView: ViewGroup,
    val globalDataKey: Long,
) : BaseWrapper(rootView), ICJUnifyPayHomePageWrapper {

    /**
     * FRAGMENT_ID is the container id onBackPressed looks the home-page fragment up by, and
     * findHomePageFragment reads the same R.id.ys. TAG tags the log lines of the later methods.
     */
    companion object {
        const val defaultState = 0
        private const val TAG = "CJUnifyPayHomePageWrapperV2"
        private val FRAGMENT_ID = R.id.ys
        // 未处于预校验时刷新主屏
        @JvmStatic
        fun showHomepageIfNotVerified(wrapper: CJUnifyPayHomePageWrapperV2) {
            // Used by the loading-status action, reCreateTrade and the server-check result: while
            // the pre-verify manager reports a running verification the page is left as the verify
            // step drew it, otherwise the UI module redraws it.
            if (!wrapper.preVerifyManager.isPreVerifying()) {
                wrapper.uiModule.refreshPage()
            }
        }
        /**
         * Confirm-result codes that handleTradeErrorCode acts on once the pay-again refresh ends;
         * CODE_LOW_PRICE and CODE_BEYOND_THRESHOLD share one toast branch, CODE_BCARD_EXPIRED and
         * CODE_BCARD_SUSPECT another, and any code not listed is ignored.
         */
        private const val CODE_LOW_PRICE = "CD000410"
        private const val CODE_BEYOND_THRESHOLD = "CD000411"
        private const val CODE_OCR_EXPIRED = "CD005008"
        private const val CODE_BCARD_EXPIRED = "CD005028"
        private const val CODE_BCARD_EXPIRED_ALERT = "CA5001"
        private const val CODE_BCARD_SUSPECT = "CA5002"
    }

    /**
     * Set to the manager's default strategy, getPreVerifyStrategy(null), whenever a pre-verify
     * type is found and to null otherwise; the flow and the UI read cachedPreVerifyStrategy, which
     * holds the strategy for the found type itself.
     */
    var preVerifyStrategy: PreVerifyTypeStrategy? = null
    // 当前预验证策略
    var cachedPreVerifyStrategy: PreVerifyTypeStrategy? = null
    /**
     * Changed only through setMonitorEnabled: true when reCreateTrade starts a pay-again refresh,
     * false on a verify result or a third-party pay. A non-silent renderCashierInfo passes it on
     * as the launch flag of decideCurrentHomepageState and as the animation flag of
     * switchHomepageState.
     */
    var forceExpand: Boolean = false
    /**
     * Consumed once by updatePreVerifyModuleUI: on the first verify render with the password type
     * it decides whether the password step is forced and is then set back to false.
     */
    var isHomePageReady: Boolean = false

    /**
     * Captured once from the global data at construction. onDestroy removes that entry, after
     * which these fields still hold their objects while every getData(globalDataKey) read gives
     * null; fragmentManager and cjContext are null whenever the adapter proxy is.
     */
    val adapterProxy: CJUnifyPayAdapterProxy? =
        CJUnifyPayGlobalData.getData(globalDataKey)?.adapterProxy
    val hostInfo: CJPayHostInfo? = CJUnifyPayGlobalData.getData(globalDataKey)?.hostInfo
    val fragmentManager: CJPayFragmentManager? = adapterProxy?.fragmentManager
    val cjContext: CJContext? = adapterProxy?.cjContext
    // 是否降级统一拉取 OTP
    val degradeUnifyFetchOtpLazy: Lazy<Boolean> = lazy { IsDegradeUnifyFetchOtp().invoke() }

    /**
     * Runs when the pay-and-x option changes: the selected tuple is redrawn, the operation manager
     * learns the current state, and the method list is shown with SCENE_UPDATE_PROMOTION in the
     * expanded state or hidden in any other.
     */
    val optionShowInfoStorage: OptionShowInfoStorage =
        OptionShowInfoStorage({
            refreshMethodTuple()
            operationManager?.onHomepageStateChanged(homepageState)
            if (homepageState == UnifyPayHomepageState.EXPAND_STATE) {
                methodModule.showMethodList(CJUnifyMethodListScene.SCENE_UPDATE_PROMOTION)
            } else {
                methodModule.hideMethodList()
            }
        }, OptionShowInfoStorageCallback())

    // 首页状态
    var homepageState: UnifyPayHomepageState = UnifyPayHomepageState.EXPAND_STATE

    /**
     * The same map instance is handed to the UI module and to the standard pay process, so entries
     * either of them puts are seen by both.
     */
    val extraParams: HashMap<String, String> = hashMapOf()

    var pageType: Int = 104

    /**
     * Falls back to an empty DyPayData when none is stored under the key, so the standard pay data
     * always has a flow object; the global data passed beside it may still be null.
     */
    val lazyStandardPayData: Lazy<CJStandardPayData> = lazy {
        val lazyPayFlowData = DyPayUtils.getData(globalDataKey) ?: DyPayData()
        CJStandardPayData(lazyPayFlowData, CJUnifyPayGlobalData.getData(globalDataKey))
    }
    /**
     * Built on the first read of standardPayProcess, which is the init block just below, so the
     * process exists before any UI module; it reaches back to this wrapper through
     * CJStandardPayProcessAction and shares extraParams.
     */
    val lazyStandardPayProcess: Lazy<CJStandardPayProcess> = lazy {
        CJStandardPayProcess(
            activity,
            lazyStandardPayData.value,
            fragmentManager,
            globalDataKey,
            adapterProxy,
            extraParams,
            CJStandardPayProcessAction(this),
            null
        )
    }

    /**
     * Placed after optionShowInfoStorage and lazyStandardPayProcess because initialisers and init
     * blocks run in declaration order; reading standardPayProcess here creates the process, so its
     * constructor must not touch uiModule or the other lateinit modules.
     */
    init {
        standardPayProcess.optionShowInfoStorage = optionShowInfoStorage
    }

    /**
     * Holds the popSource of the last startPreVerifyAndRefresh call and is passed to
     * startPreVerify; a pre-verify type change clears it so the new type does not inherit the old
     * source.
     */
    var lastPageId: String = ""

    /**
     * Each of these flags is read from ext_info on first use and then kept, so a later
     * renderCashierInfo with new render info does not change them; a missing ext_info or key gives
     * false, or "0" for the select-channel string.
     */
    val lazyNewFilterVerifyLogic: Lazy<Boolean> = lazy {
        CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.ext_info?.optString("new_filter_verify_logic", "0") == "1"
    }
    /**
     * Also the starting value of lazyDialogEnabled: when true, retain dialog info is fetched on
     * back press instead of up front, and onBackPressed offers the retain dialog before stepping
     * from another state back to the expanded one.
     */
    val lazyNewRetainTrigger = lazy {
        CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.ext_info?.optString(
            "new_retain_trigger", "0"
        ) == "1"
    }
    val lazyNewSelectChannelLogic: Lazy<String> = lazy {
        CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.ext_info?.optString(
            "new_select_channel_logic", "0"
        ) ?: "0"
    }
    /**
     * Computed once on the first getRetainConfig; onBackPressed takes its title and button texts,
     * falling back to string resources when a value is null or empty.
     */
    val nativeRetainConfigLazy = lazy { CJUnifyPayHomePageWrapperV2NativeRetainConfig().invoke() }
    /**
     * The UI module pulls state through the first object and reports taps through the second; both
     * reach into preVerifyManager, methodModule and uiModule, which exist only after the second
     * init, so neither may run earlier.
     */
    val uiConfig = CJUnifyPayHomePageUIModule.CJUnifyPageHomePageUIConfig(
        CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo,
        object : CJUnifyPayHomePageUIModule.ICJUnifyGetParams {
            override fun getCurrentTuple(): CJUnifyPayMethodTuple? {
                return getMethodTuple()
            }

            // Asked on every call, so a newly selected tuple is judged without any cached answer.
            override fun isCurrentTupleSupported(): Boolean {
                return standardPayProcess.isTupleSupported(getMethodTuple())
            }

            override fun isThirdPayment(): Boolean {
                return getMethodTuple()?.isThirdPayment() ?: false
            }

            // Compares the cached strategy's type with the manager's preferred type; with no
            // cached strategy the left side is null.
            override fun isPreferredVerifyType(): Boolean {
                return cachedPreVerifyStrategy?.verifyType == preVerifyManager.getPreferredVerifyType()
            }

            override fun isForeignCard(): Boolean {
                return getMethodTuple()?.isForeignCard() ?: false
            }

            override fun isActiveTypePreferred(): Boolean {
                return preVerifyManager.activeVerifyType == preVerifyManager.getPreferredVerifyType()
            }

            override fun isVerifyTypeEnabled(): Boolean? {
                return preVerifyManager.isTypeEnabled(cachedPreVerifyStrategy?.verifyType)
            }

            override fun isArrowDownForeMoreAsset(): Boolean {
                return CJUnifyPayAssetInfoUtils.getFoldStyleDisplayInfo(CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo)?.isArrowDownForeMoreAsset() ?: false
            }

            override fun isFrontHomePage(): Boolean {
                return getFrontHomePageUIModule().shouldShowFrontHomePage(CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo)
            }

            // Only the voice-print view model carries tips text; any other or missing view model,
            // or a null extra, yields an empty string.
            override fun getVoiceTipsText(): String {
                val preVerifyVM = preVerifyManager.getViewModel(UnifyPreVerifyType.VERIFY_TYPE_VOICE_PRINT)
                return if (preVerifyVM is UnifyPreVerifyVoiceVM) {
                    preVerifyVM.getExtraString("voice_tips_text", "") ?: ""
                } else {
                    ""
                }
            }

            // Falls back from the manager's title for the cached type to the render info's
            // pwd_page_title and then to an empty string, so the title bar never gets null.
            override fun getTitle(): String {
                return preVerifyManager.getVerifyTitle(cachedPreVerifyStrategy?.verifyType)
                    ?: CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.cashdesk_show_conf?.pwd_page_title
                    ?: ""

            }
        },
        object : CJUnifyPayHomePageUIModule.ICJUnifyPayActions {
            // Ignored while the UI shows loading; otherwise it runs the same handling as the
            // system back key, retain dialogs included.
            override fun onCloseClick() {
                if (uiModule.isLoading) return
                this@CJUnifyPayHomePageWrapperV2.onBackPressed()
            }

            override fun onConfirmClick() {
                if (uiModule.isLoading) return
                // The value 1 tags the confirm button for reportConfirmClick, and the null
                // selected tuple makes onConfirm use the method module's current tuple.
                onConfirm(null, null, 1)
            }

            override fun onTopRightBtnShow() {
                val pageMonitor = pageMonitor
                // When the adapter asks for async monitoring the report runs on the CJPool logic
                // executor and the method returns; otherwise it runs on the calling thread.
                if (adapterProxy?.isMonitorAsync() == true) {
                    CJPool.executeLogic({ pageMonitor.reportRightButtonShow() })
                    return
                }
                pageMonitor.reportRightButtonShow()
            }

            // Order: ignored during loading, button state set, click reported, then one action. On
            // the front home page with a normal-mode button the full home page is reloaded; else,
            // when the cached strategy's second type is usable, the current type's view model is
            // cancelled and the second type starts with popSource top_right; else only a log line.
            override fun onTopRightBtnClick() {
                if (uiModule.isLoading) return
                uiModule.updateTopRightBtnState(true)
                val pageMonitor = pageMonitor
                if (adapterProxy?.isMonitorAsync() == true) {
                    CJPool.executeLogic({ pageMonitor.reportRightClick() })
                } else {
                    pageMonitor.reportRightClick()
                }
                if (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE
                    && CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.top_right_btn_info?.getActionType() == CJPayTopRightBtnInfo.ActionType.ON_NORMAL_MODE) {
                    this@CJUnifyPayHomePageWrapperV2.reloadHomePage(
                        CJUnifyRefreshPreTradeCreateReq.ReloadFrom.TOP_RIGHT_BTN.getValue(),
                        null
                    )
                    return
                }
                if (cachedPreVerifyStrategy?.isSecondTypeUsable() == true) {
                    preVerifyManager.getViewModel(cachedPreVerifyStrategy?.verifyType)?.onCancel()
                    startPreVerifyAndRefresh(cachedPreVerifyStrategy?.secondType, "top_right")
                    return
                }
                CJLogger.i("CJUnifyPayHomePageWrapperV2", "onTopRightBtnClick isSecondTypeUsable false")
            }

            override fun onPayXRecClick(eventName: String, extraParams: Map<String, String>) {
                pageMonitor.reportClick("click_pay_x_rec", eventName, extraParams)
            }

            // Touches reach the active verify type's view model only when it implements
            // IUnifyPreVerifyTouchEvent; with no active type or while loading they are dropped.
            override fun onContentTouchEvent(ev: MotionEvent, contentView: ConstraintLayout) {
                if (uiModule.isLoading) return
                val manager = preVerifyManager
                val type = manager.activeVerifyType
                if (type != null) {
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
                // Unchecking reselects the current tuple so the method module redraws it; the
                // storage then receives null on uncheck and the option type on check.
                if (!choose) {
                    getMethodTuple()?.let {
                        methodModule.selectTuple(it)
                    }
                }
                optionShowInfoStorage.setOptionType(if (!choose) null else optionType)
            }
        },
        globalDataKey
    )
    /** The process of the latest pre-trade create (the adapter keeps it; a refresh renews it). */
    val homePageId: String
        get() = adapterProxy?.process ?: ""

    /** The pre-trade create answer of this session, which the pay process reads the order from. */
    private fun tradeCreateResponseBean(): CJUnifyPayTradeCreateResponseBean? =
        (CJUnifyPayGlobalData.getData(globalDataKey)?.tradeCreateResp as? CJUnifyPayAdapterProxy.TradeCreateResp)?.bean
    /**
     * A selection first refreshes the tuple shown by the UI module, then changeMethodMonitor
     * rewrites the method fields of the business params, and the choice is reported last.
     */
    val paymentMethodCallback = object : CJUnifyPayHomePageMethodModule.PaymentMethodCallback {
        override fun onMethodSelected(tuple: CJUnifyPayMethodTuple) {
            refreshMethodTuple()
            changeMethodMonitor()
            pageMonitor.reportChooseMethod(tuple)
        }

        override fun openMethodList() {
            OpenMethodListAction(this@CJUnifyPayHomePageWrapperV2).invoke()
        }
    }
    val preVerifyGetParams = CJUnifyPayHomePageWrapperV2PreVerifyGetParams(this)
    val preVerifyListener = object : IUnifyPreVerifyListener {
        // setMonitorEnabled(false) clears forceExpand and the monitor's error code and description
        // before the result is dispatched, so a later non-silent render is not decided with the
        // launch rules.
        override fun onPreVerifyResult(action: PreVerifyResultAction, data: JSONObject) {
            setMonitorEnabled(false)
            CJLogger.i("CJUnifyPayHomePageWrapperV2", "onPreVerifyResult resultAction:$action")
            onResultFromVerify(action, data)
        }

        override fun onPreVerifyAction(action: PreVerifyAction, data: JSONObject) {
            when (action) {
                // show true redraws the page unless a verification is running and then makes it
                // visible; show false resets the pre-verify manager and the UI module before
                // hiding, so the page returns in a reset state.
                PreVerifyAction.SET_LOADING_STATUS -> {
                    if (data.optBoolean("show", false)) {
                        showHomepageIfNotVerified(this@CJUnifyPayHomePageWrapperV2)
                        setPageVisible(true)
                    } else {
                        resetViews()
                        setPageVisible(false)
                    }
                }

                PreVerifyAction.UPDATE_TITLE_BAR -> {
                    uiModule.updateTitleTexts()
                }

                // visible defaults to true when the key is missing. With the confirm bar INVISIBLE
                // (it keeps its space) motion-event splitting is turned off, so each touch stays
                // with a single child of the content view.
                PreVerifyAction.SET_CONFIRM_STATUS -> {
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

        // refreshPreVerifyStrategy is called without a target state: a valid strategy is adopted
        // and, since the current state is compared with null, the state is always decided again
        // from the tuple and strategy; an invalid one is ignored.
        override fun onPreVerifyTypeChanged(step: UnifyPreVerifyType, preVerifyTypeStrategy: PreVerifyTypeStrategy, data: JSONObject?) {
            lastPageId = ""
            refreshPreVerifyStrategy(preVerifyTypeStrategy)
        }
    }

    val preVerifyEventReporter = PreVerifyEventReporter()

    /**
     * Each call looks the home-page fragment up again; when it is gone, dismiss and show do
     * nothing and getCommonDialog gives null.
     */
    val preVerifyCommonDialog = object : CJUnifyPreVerifyManager.OnCommonDialogListener {
        override fun dismissDialog() {
            getCommonDialog().dismissSafely()
        }

        override fun getCommonDialog(): CJPayCommonDialog? {
            return findHomePageFragment()?.commonDialog
        }

        override fun showCommonDialog(data: CJPayDialogBuilder) {
            findHomePageFragment()?.showCommonDialog(data)
        }
    }

    /**
     * 验证栈流程栈状态回调
     */
    val preVerifyStackStateCallback = object : ICJPayVerifyStackStateCallback {
        // Only when the stack does not change state is the panel's current height stored as the UI
        // module's lastPageHeight; the other arguments are not used here.
        override fun performPageHeightAnimation(pageHeight: Int, needChangeState: Boolean, isPush: Boolean, isAnimationScenes: Boolean) {
            if(!needChangeState){
                uiModule.lastPageHeight = uiModule.panelLayout.height
            }
        }
        // The verify stack sizes a page it does not know to the home page's own height.
        override fun getUnknownFragmentHeight(): Int {
            return homePageHeight
        }
    }

    val operationCallback = object : CJUnifyPayOperationManager.OperationCallback {
        // Mirrors onPayAndXStateChange of the UI actions: fromAction false reselects the current
        // tuple and clears the option type, true stores eventName as the option type.
        override fun onPayAndXChange(eventName: String, fromAction: Boolean) {
            CJLogger.d("CJUnifyPayHomePageWrapperV2", "payAndXStateChange choose:$fromAction optionType:$eventName")
            if (!fromAction) {
                getMethodTuple()?.let {
                    methodModule.selectTuple(it)
                }
            }
            optionShowInfoStorage.setOptionType(if (!fromAction) null else eventName)
        }

        override fun onReportEvent(ability: String, eventName: String, extraParams: Map<String, String>) {
            pageMonitor.reportClick(ability, eventName, extraParams)
        }

        override fun onTupleSelected(method: CJUnifyPayMethodTuple) {
            methodModule.selectTuple(method)
        }
    }

    val topAreaCallback: CJUnifyPayHomePageTopAreaModule.TopAreaCallback = object : CJUnifyPayHomePageTopAreaModule.TopAreaCallback {
        // Closes the verify steps first, shows dialog loading and asks for a new pre-trade with
        // SCENE_SWITCH_ACCOUNT; on a non-silent render that scene makes decideCurrentHomepageState
        // apply the launch rules.
        override fun onSwitchAccount() {
            preVerifyManager.backToCashierHome()
            uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG)
            val requestModel = CJUnifyRefreshPreTradeCreateModel(
                CJUnifyRefreshPreTradeCreateReq(),
                false,
                false,
                CJUnifyTradeCreateScene.SCENE_SWITCH_ACCOUNT
            )
            refreshPreTradeCreateData(requestModel, null)
        }

        override fun onAvatarClick() {
            pageMonitor.reportClick("click_avatar", "点击头像区头像", emptyMap<String, String>())
        }
    }

    val frontHomePageAreaCallback = CJFrontHomePageAreaCallback(this)
    /**
     * Created on first use with uiModule.frontHomePageContainer, so reading it before the init
     * below assigns uiModule throws UninitializedPropertyAccessException.
     */
    val frontHomePageUIModuleLazy = lazy {
        CJUnifyPayFrontHomePageUIModule(activity, uiModule.frontHomePageContainer, frontHomePageAreaCallback)
    }

    /**
     * These three are built on first access; retainDialogManager and pageMonitor reach the last
     * two through getters below.
     */
    val checkAgainManagerLazy: Lazy<CJUnifyPayCheckAgainManager> = lazy { CJUnifyPayCheckAgainManager(activity) }

    val lazyRetainDialogManager = lazy { RetainDialogManager(this) }

    val lazyPageMonitor = lazy { CJUnifyPayHomePageMonitor(this) }

    /**
     * Assigned once in the init below; every uiConfig callback and the front home page module
     * depend on it.
     */
    lateinit var uiModule: CJUnifyPayHomePageUIModule
    /** The UI module, or null while the init below has not built it yet (the first events are sent before). */
    val uiModuleOrNull: CJUnifyPayHomePageUIModule?
        get() = if (this::uiModule.isInitialized) uiModule else null
    lateinit var methodModule: CJUnifyPayHomePageMethodModule
    var operationManager: CJUnifyPayOperationManager? = null
    /**
     * Replaced by a new manager in the non-silent branch of renderCashierInfo after the old one is
     * released, so code reads this field each time instead of keeping a reference.
     */
    lateinit var preVerifyManager: CJUnifyPreVerifyManager
    // 首页top区域模块
    var topAreaModule: CJUnifyPayHomePageTopAreaModule? = null
    /**
     * Kept so onDestroy can remove the same listener instance from CJHostService.
     */
    var appBackGroundListener: OnAppBackGroundListener? = null

    // Declared before the init block below, which reads and sets them (the pay callbacks, the page's flags).
    val cJUnifyPrePayCallback = CJUnifyPrePayCallbackImpl(this)
    internal val unifyPayCallback = UnifyPayCallback(this)
    /**
     * Makes onDestroy run its release steps once even when both the activity-destroy callback and
     * another caller reach it.
     */
    private var isDestroyed = false
    /**
     * Elapsed-realtime stamp of the last back press the home page handled, for the 1000 ms
     * debounce in onBackPressed.
     */
    internal var lastBackPressTime: Long = 0
    /**
     * The last trade-confirm response: reCreateTrade, handleTradeErrorCode and reloadPage read its
     * cashier result (code, msg, process_info, button info), and the pay entry points pass its
     * processPassThrough on.
     */
    var tradeConfirmResp: ICJUnifyPayTradeConfirmResp? = null
    /**
     * Checked by onBackPressed, which then swallows the key, and by triggerPreVerify, which then
     * does not resume the view model.
     */
    private var isExiting = false
    /**
     * The view model whose content view sits in preVerifyContainer; onPause and triggerPreVerify
     * pause and resume it, and a non-silent render clears it together with the manager.
     */
    internal var preVerifyBaseVM: UnifyPreVerifyBaseVM? = null
    /**
     * Sequence number of pre-trade refreshes: refreshPreTradeCreateData takes the next value and
     * handleTradeCreateResponse drops a response whose id is below the current one.
     */
    internal var refreshRequestId = 0
    /**
     * Set by reCreateTrade; reloadPage sends the last confirm result's process_info only while it
     * is true.
     */
    internal var isDialogShowing = false
    /**
     * Turned into the trade_status of the exit event in onDestroy.
     */
    internal var tradeStatus = 0
    internal var lazyRetainState: Lazy<*>? = null
    internal var lazyFragmentHelper: Lazy<*>? = null
    /**
     * Starts as lazyNewRetainTrigger, so isDialogEnabled follows the new_retain_trigger flag
     * unless another lazy is assigned.
     */
    internal var lazyDialogEnabled: Lazy<Boolean> = lazyNewRetainTrigger
    internal var lazyPageHelper: Lazy<*>? = null
    private var isExitingAnim = false
    private var savedPreVerifyStrategy: PreVerifyTypeStrategy? = null
    /**
     * Keeps the last non-null code given to onFinishPayment; a call with null reuses it, and 0 if
     * none was ever given.
     */
    var resultCode: Int = 0
    /**
     * Process of the last successful trade create, empty when that response had none.
     */
    internal var process: String? = null

    init {
        // Without an adapter proxy no core callback is set, so back presses, activity destroy,
        // render updates and focus changes from the host never reach this wrapper.
        if (adapterProxy != null) {
            adapterProxy.coreCallback = object :
                CJUnifyPayAdapterProxy.CJUnifyPayCoreCallback {
                override fun handleBackPressed(): Boolean {
                    return this@CJUnifyPayHomePageWrapperV2.onBackPressed()
                }

                override fun onActivityDestroy(activity: FragmentActivity) {
                    this@CJUnifyPayHomePageWrapperV2.onDestroy()
                }

                // Host-pushed render info goes down the non-silent path with no scene, so the
                // pre-verify manager is rebuilt and the state decided again, with launch rules
                // only while forceExpand is set.
                override fun onRenderInfoUpdate(response: UnifyCashierRenderInfo) {
                    renderCashierInfo(response, false, false, null)
                }

                // Regaining window focus resumes the current pre-verify view model, subject to the
                // checks in triggerPreVerify.
                override fun onWindowFocusChanged(hasFocus: Boolean) {
                    CJLogger.i("CJUnifyPayHomePageWrapperV2", "onWindowFocusChanged: $hasFocus")
                    if (hasFocus) {
                        triggerPreVerify()
                    }
                }
            }
        }
        if (CJEnv.isDebugOrLocalTest()) {
            CJPayBasicUtils.displayToast(this.activity.applicationContext, "财经sdk已命中统一核心层", Toast.LENGTH_SHORT)
        }
        // The callback is stored on the shared CJUnifyPayEventUtils object, so the events it fills
        // take this page's page finder, monitor params and business params until it is set again;
        // the first event creates pageMonitor lazily.
        CJUnifyPayEventUtils.paramCallback = object : CJUnifyPayEventUtils.ParamCallback {
            override fun getPageFinder() = CJPageFinder().via(rootView)
            override fun getExtraParams() = pageMonitor.getCommonParams()

            override fun getBusinessParams(): JSONObject? {
                return CJUnifyPayGlobalData.getData(globalDataKey)?.businessParams?.toJson()
            }
        }
        //设置公参
        CJUnifyPayGlobalData.getData(globalDataKey)?.businessParams?.commonParams = adapterProxy?.adapterModel?.commonParams

        //修改状态栏
        CJPayImmersedStatusBarUtils.setWindowStatusBarLightMode(activity.window, true)
        //上报唤起载体事件
        CJUnifyPayEventUtils.onEvent("wallet_rd_enter_doupay_process", null)
        CJBtmUtils.bindBtm(rootView, "a24331.b05824.c0.d0")
        // First pre-verify manager, with 0 as the content id when there is no fragment manager; it
        // is created before the UI module, whose callbacks read it.
        preVerifyManager = CJUnifyPreVerifyManager(
            activity,
            fragmentManager?.getContentResId() ?: 0,
            preVerifyGetParams,
            preVerifyListener,
            preVerifyStackStateCallback,
            preVerifyCommonDialog,
            preVerifyEventReporter
        )
        // Built with the field's starting EXPAND_STATE, before decideCurrentHomepageState runs;
        // switchHomepageState below then lays it out for the decided state.
        uiModule = CJUnifyPayHomePageUIModule(
            this.activity,
            rootView,
            uiConfig,
            homepageState,
            extraParams,
            optionShowInfoStorage
        )

        // The round-checkbox flag is true only when ext_info's unify_style_opt is "1"; any
        // exception while reading it is reported and treated as false.
        methodModule = CJUnifyPayHomePageMethodModule(
            activity,
            uiModule.scrollContainer,
            uiModule.getSelectMethodView(),
            optionShowInfoStorage,
            try {
                CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.ext_info?.optString("unify_style_opt") == "1"
            } catch (e: Exception) {
                CJBasicCommonUtils.monitorException("CJUnifyPayHomePageWrapperV2#getUseRoundCheckbox", e)
                CJBasicCommonUtils.logCatch("CJCatch", "CJUnifyPayHomePageWrapperV2#getUseRoundCheckbox", e)
                false
            },
            paymentMethodCallback,
            object : CJUnifyPayMethodParams {
                // These providers read homepageState and the UI flags at call time, so the method
                // module follows later state changes without being told.
                override fun isExpandState(): Boolean = homepageState == UnifyPayHomepageState.EXPAND_STATE

                override fun isFrontHomepageState(): Boolean = homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE
                // Standalone means the DyPay process config has no parent view, or there is no
                // DyPay data at all.
                override fun isStandalonePage(): Boolean {
                    return DyPayUtils.getData(globalDataKey)?.processConfig?.dyPayParentView == null
                }

                override fun isMethodAreaVisible(): Boolean {
                    return uiModule.isMethodAreaShown && uiModule.isMethodAreaReady
                }

            },
            globalDataKey
        )
        // The tuple is passed as a lambda, so the operation manager always sees the method
        // module's current tuple rather than the one at construction.
        operationManager = CJUnifyPayOperationManager(
            this.activity, uiModule.xRecTopView, uiModule.operationContainer, uiModule.operationBottomContainer,
            CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo,
            { methodModule.methodTuple }, optionShowInfoStorage, operationCallback, adapterProxy
        )
        //设置标准支付流程中的操作模块
        standardPayProcess.operationManager = operationManager

        // The top area starts from the launch render info; renderCashierInfo later swaps its
        // render info and clears its shown and rendered flags.
        topAreaModule = CJUnifyPayHomePageTopAreaModule(this.activity, uiModule.topAreaContainer, CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo, topAreaCallback)
        //初始化渲染首页
        val defaultTuple = CJUnifyPayAssetInfoUtils.getDefaultTuple(CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo)
        // The method list is rendered with the default tuple before the state is decided, because
        // decideCurrentHomepageState reads getMethodTuple to choose between confirm and verify.
        val params = CJUnifyPayMethodModuleParams(
            CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo,
            defaultTuple,
            CJUnifyMethodListScene.SCENE_INIT
        )
        methodModule.renderMethodList(params)
        // Launch decision: with no cached strategy it first fills preVerifyStrategy and
        // cachedPreVerifyStrategy, then applies the launch priority rules.
        decideCurrentHomepageState(null, true)
        // Fills the business params once tuple and state exist; it ends in changeMethodMonitor,
        // which reads both.
        initEventParams()
        uiModule.updatePreVerifyStrategy(cachedPreVerifyStrategy)
        // Lays the page out for the decided state without animation; the when below then fills the
        // part that state shows.
        switchHomepageState(homepageState, true)
        when (homepageState) {
            UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                getFrontHomePageUIModule().renderFrontHomePage(CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo)
            }
            UnifyPayHomepageState.EXPAND_STATE -> {
                methodModule.showMethodList(params.scene)
            }

            UnifyPayHomepageState.CONFIRM_STATE -> {
                methodModule.hideMethodList()
            }

            UnifyPayHomepageState.VERIFY_STATE -> {
                // In the verify state the pre-verify flow starts at once with popSource
                // base_verify and the method list is hidden.
                startPreVerifyAndRefresh(cachedPreVerifyStrategy?.verifyType, "base_verify")
                methodModule.hideMethodList()
            }
            else -> {}
        }

        // Pushes the selected tuple to the UI module after the per-state rendering, whatever the
        // state.
        refreshMethodTuple()

        //PayAndX 默认选中
        if (CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.pay_and_x_show_info?.choose == true) {
            // When the render info marks pay-and-x as chosen, its option type is preset in the
            // storage.
            optionShowInfoStorage.setOptionType(
                CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.pay_and_x_show_info?.option_type
            )
        }
        // The toast is posted 200 ms later on the UI thread while its event is reported at once;
        // an empty or missing message shows and reports nothing.
        val toastMsg = CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.toast_info?.toast_msg ?: ""
        if (toastMsg.isNotEmpty()) {
            CJPool.postUIDelay({
                CJPayBasicUtils.displayToast(activity, toastMsg, Toast.LENGTH_SHORT)
            }, 200L)
            val toastParams = JSONObject()
            toastParams.safePut("title", toastMsg)
            CJUnifyPayEventUtils.reportEvent("wallet_cashier_change_activity_toast", toastParams)
        }

        // Only with a dark background container from the adapter: a layout is inflated into it,
        // its image view is shown or hidden by shouldShowHomePageBgLogo, it fades in over 400 ms
        // and the status bar mode is switched.
        if (CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.cashdesk_show_conf?.isShowDarkBg() == true) {
            val bgContainer = adapterProxy?.getDarkBgContainer()
            if (bgContainer != null) {
                val newChangeView = CJLayoutInflater.inflate(activity, bgContainer, 1174864214)
                val img = newChangeView.findViewById<View>(1174799660)
                img.visibility =
                    if (CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.cashdesk_show_conf?.shouldShowHomePageBgLogo() == true) View.VISIBLE else View.GONE
                activity.isAlive()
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
        // Posted to the root view so the impression report and onHomePageShown follow the first
        // layout pass instead of running inside the constructor.
        rootView.post {
            pageMonitor.reportPageImp()
            adapterProxy?.onHomePageShown()
        }
        // When dialog info is fetched on demand (isDialogEnabled true) nothing is fetched here;
        // otherwise the retain dialog info is prefetched now, and again after each render.
        if (!isDialogEnabled()) {
            retainDialogManager.fetchDialogInfoAsync(null)
        }
        // The TOTP prefetch and the reset in onDestroy depend on the same degrade flag, so both
        // run or neither does.
        if (degradeUnifyFetchOtpLazy.value.not()) {
            FingerPrintTotpProofread.prefetch()
        }
        // A listener is created and registered only when none is stored; in this constructor the
        // field is still null, so one is always registered here.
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


    /**
     * Every action except CHECK_BY_SERVER first clears the standard process's verify result.
     * REFRESH re-creates the trade with the result's code, CANCELABLE_PAY and LOGIN_INVALID finish
     * with 104 and 108, BACK_TO_CASHIER_HOME closes the verify steps, and the remaining actions
     * are only logged or ignored.
     */
    private fun onResultFromVerify(action: PreVerifyResultAction?, data: JSONObject?) {
        if (action != PreVerifyResultAction.CHECK_BY_SERVER) {
            standardPayProcess.updateVerifyResult(null)
        }
        when (action) {
            PreVerifyResultAction.REFRESH -> {
                reCreateTrade(data?.optString("code"))
            }

            PreVerifyResultAction.CANCELABLE_PAY -> {
                onFinishPayment(104, null)
            }

            PreVerifyResultAction.BACK_TO_CASHIER_HOME -> {
                preVerifyManager.backToCashierHome()
            }

            PreVerifyResultAction.LOGIN_INVALID -> {
                onFinishPayment(108, null)
            }

            PreVerifyResultAction.CHANGE_PAY_METHOD -> {
                CJLogger.e("CJUnifyPayHomePageWrapperV2", "onResultFromVerify CHANGE_PAY_METHOD, unexpected")
            }

            // Null data ends here. With no fragment manager, no current tuple or asset, or a
            // regular_account_info that does not parse, the data goes straight to the server-check
            // overload; otherwise the check-again manager decides and calls that overload when it
            // lets the pay go on.
            PreVerifyResultAction.CHECK_BY_SERVER -> {
                if (data == null) {
                    return
                }
                val fragmentManager = fragmentManager
                if (fragmentManager == null) {
                    onResultFromVerify(data, null)
                    return
                }
                // The tuple comes from the running process params first and the method module
                // second, so a pay already under way keeps its own tuple.
                val processInfo = standardPayProcess.processParams
                val currentTuple = processInfo?.tuple ?: getMethodTuple()
                val currentAssetInfo = currentTuple?.getRealAssetInfo()
                if (currentTuple == null || currentAssetInfo == null) {
                    onResultFromVerify(data, null)
                    return
                }
                val commonlyUsedAccountInfo = CJUnifyPayDoubleVerifyFragment.CommonlyUsedAccountInfo.parse(currentAssetInfo.ext_info.regular_account_info) ?: run {
                    onResultFromVerify(data, null)
                    return
                }
                // The lambdas let the check-again step refresh the tuple shown, reset the views
                // and finally hand the data to the server-check overload.
                checkAgainManagerLazy.value.showCheckAgainIfNeeded(
                    fragmentManager,
                    globalDataKey,
                    currentTuple,
                    optionShowInfoStorage,
                    { refreshMethodTuple() },
                    commonlyUsedAccountInfo,
                    { resetViews() },
                    { onResultFromVerify(data, null) }
                )
                return
            }

            else -> {
            }
        }
    }



    val standardPayProcess: CJStandardPayProcess
        get() = lazyStandardPayProcess!!.value

    fun getMethodTuple(): CJUnifyPayMethodTuple? = methodModule.methodTuple

    fun getFrontHomePageUIModule(): CJUnifyPayFrontHomePageUIModule = frontHomePageUIModuleLazy.value

    fun getRetainConfig(): CJPayRetainConfig? {
        return nativeRetainConfigLazy!!.value
    }

    /** The retain dialog's info is fetched for the page's state when the user leaves (else once for every state, at start). */
    fun isDialogEnabled(): Boolean = lazyDialogEnabled.value

    val pageMonitor: CJUnifyPayHomePageMonitor
        get() = lazyPageMonitor!!.value

    val retainDialogManager: RetainDialogManager
        get() = lazyRetainDialogManager.value

    override fun onPause() {
        preVerifyBaseVM?.pause(null)
    }

    override fun onResume() {
        val proxy = standardPayProcess.adapterProxy
        proxy?.onResume()
        triggerPreVerify()
    }

    /**
     * The UI module's fixed height when it has one, else the content view's current height, which
     * is 0 before the first layout.
     */
    override val homePageHeight: Int
        get() = uiModule.fixedHeight ?: uiModule.contentView.height

    /**
     * The unfold list is built first, with hasUnfoldAsset set by the method module's callback,
     * then passed on; the amount falls back to "--.--" when the storage gives null, and the
     * selected tuple prefers the running process params. The operation manager hears of the method
     * change even without business params.
     */
    fun changeMethodMonitor() {
        val genMethodParams = {
            // set by the method module while it builds the unfolded asset list
            var hasUnfoldAsset = false
            val unfoldAssetList = methodModule.getUnfoldAssetList(
                    CJUnifyPayGlobalData.globalDataMap[globalDataKey]?.renderInfo?.asset_info
            ) { hasUnfoldAsset = true }
            val businessParams = CJUnifyPayGlobalData.getData(globalDataKey)?.businessParams
            if (businessParams != null) {
                val amountText = optionShowInfoStorage.getAmountText(getMethodTuple()?.optionShowInfoList)
                        ?: "--.--"
                val showInfoText = optionShowInfoStorage.getShowInfoText(getMethodTuple()?.optionShowInfoList)
                val selectedTuple = standardPayProcess.processParams?.tuple ?: getMethodTuple()
                businessParams.updateMethodParams(amountText, showInfoText, selectedTuple, homepageState, unfoldAssetList, hasUnfoldAsset)
            }
        }
        genMethodParams()
        operationManager?.onMethodChanged(getMethodTuple())
    }

    /**
     * A fresh empty JSONObject when there is no process_info, so optString on it returns its
     * default.
     */
    fun getProcessInfo(): JSONObject {
            return CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.process_info?.let { CJPayJsonParser.toJsonObject(it) } ?: JSONObject()
        }

    fun findHomePageFragment(): CJUnifyPayHomePageFragment? {
        val frag = activity.supportFragmentManager.findFragmentById(R.id.ys)
        return if (frag is CJUnifyPayHomePageFragment) frag else null
    }

    /**
     * Resets the pre-verify manager first and the UI module second; used when loading hides,
     * before most refresh results and by the check-again step.
     */
    fun resetViews() {
        preVerifyManager.reset()
        uiModule.reset()
    }

    fun refreshMethodTuple() {
        val methodTuple = getMethodTuple() ?: return
        uiModule.updateMethodTuple(methodTuple)
    }

    /**
     * Resumes the current pre-verify view model only while the activity is alive, the page is in
     * the verify state and not exiting; other states never resume it here.
     */
    fun triggerPreVerify() {
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        if (homepageState != UnifyPayHomepageState.VERIFY_STATE || isExiting) {
            return
        }
        if (homepageState != null) {
            preVerifyBaseVM?.resume()
        }
    }

    /**
     * The render info's app_id wins when not blank; else the adapter's aggregated merchant info,
     * else an empty string. getMerchantId below follows the same order.
     */
    fun getAppId(): String {
            val renderAppId = CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.merchant_info?.app_id
            if (renderAppId != null && renderAppId.isNotBlank()) {
                return renderAppId
            }
            return CJUnifyPayGlobalData.getData(globalDataKey)?.adapterProxy?.adapterModel?.commonBizModel?.jhMerchantInfo?.app_id ?: ""
        }

    fun getMerchantId(): String {
            val renderMerchantId = CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.merchant_info?.merchant_id
            if (renderMerchantId != null && renderMerchantId.isNotBlank()) {
                return renderMerchantId
            }
            return CJUnifyPayGlobalData.getData(globalDataKey)?.adapterProxy?.adapterModel?.commonBizModel?.jhMerchantInfo?.merchant_id ?: ""
        }

    /**
     * Runs once. It dismisses the home-page fragment and detaches the layout listener, releases
     * the retain engine, the pre-verify manager and the standard process, removes this key's
     * global and DyPay data, unregisters the background listener and reports the exit with the
     * trade status.
     */
    override fun onDestroy() {
        if (isDestroyed) {
            return
        }
        isDestroyed = true
        val module = uiModule
        findHomePageFragment()?.dismissHomePage()
        module.removeLayoutListener()
        retainDialogManager
        CJPayRetainEngine.getInstance().release()
        preVerifyManager.release()
        standardPayProcess.release()
        // After these removals, lookups by globalDataKey return null.
        CJUnifyPayGlobalData.globalDataMap.remove(globalDataKey)
        DyPayUtils.removeData(globalDataKey)
        appBackGroundListener?.let {
            val hostService = CJServiceManager.getService(CJHostService::class.java)
            hostService?.removeAppBackGroundListener(it)
        }
        CJUnifyPayEventUtils.onEvent("wallet_exit_cashier_process", JSONObject().apply {
            safePut("trade_status", CJUnifyPayEventUtils.getTradeStatus(tradeStatus))
        }, false)
        CJBtmUtils.clearPageBtm(uiModule.rootView)
        if (!degradeUnifyFetchOtpLazy!!.value) {
            FingerPrintTotpProofread.reset()
        }
        // The shared event statics, the cached track info and the cashier BTM are cleared so a
        // later cashier starts without this page's event state.
        CJUnifyPayEventUtils.trackParams = null
        CJUnifyPayEventUtils.reportedIds?.clear()
        CJUnifyPayEventUtils.reportedIds = null
        CJHybridSharedStorageUtils.cacheDataMap.remove("cj_pay_cashier_track_info")
        CJPaySmartTemperatureHelper().release()
        CJWalletCashierBtmUtils.updateCashierBtm("a24331.b05824.c0.d0", null)
    }


    /**
     * Returns true when the key was consumed. Exiting or an unfinished back handling swallow it at
     * once; otherwise the press is reported and offered in turn to the check-again manager, the
     * standard pay process, the pre-verify manager and the cached verify type, and the first that
     * takes it ends the call.
     */
    override fun onBackPressed(): Boolean {
        if (isExiting) {
            return true
        }
        
        if (uiModule.isHandlingBackPress) {
            return true
        }
        
        val pageMonitor = pageMonitor
        // Report the back press off the main thread when the adapter asks for it
        if (adapterProxy?.isMonitorAsync() == true) {
            CJPool.executeLogic({ pageMonitor.reportBackClick() })
        } else {
            pageMonitor.reportBackClick()
        }
        
        if (checkAgainManagerLazy.value.interceptBackPress(fragmentManager)) return true
        if (standardPayProcess.interceptBackPress()) return true

        if (preVerifyManager.interceptBackPress()) return true

        if (preVerifyManager.interceptBackPressForType(cachedPreVerifyStrategy?.verifyType)) return true

        // Only when the home-page fragment fills FRAGMENT_ID does the page handle the key itself;
        // otherwise false lets the host go back.
        val fragmentById = activity.supportFragmentManager.findFragmentById(FRAGMENT_ID)
        if (fragmentById is CJUnifyPayHomePageFragment) {
            // Debounce: a press at 10500 ms after one at 10000 ms (500 < 1000) is swallowed and
            // the stamp is not moved; one at 11200 ms passes and becomes the new stamp.
            if (SystemClock.elapsedRealtime() - lastBackPressTime < 1000L) {
                return true
            }
            lastBackPressTime = SystemClock.elapsedRealtime()

            val previousState = uiModule.getPreviousState()
            // isHandlingBackPress stays true until the retain dialog callback or the direct state
            // switch resets it, so presses in between are swallowed by the check at the top.
            uiModule.isHandlingBackPress = true
            findHomePageFragment()?.onWrapperBackPressed()
            // Each text is the retain config's value when non-empty, else a string resource; they
            // are computed before the dialog decision so the native fallback dialog can use them.
            val retainTitle = if (getRetainConfig()?.retain_alert_title.isNullOrEmpty()) {
                CJResourceFetcher.getString(activity, 1174930531)
            } else {
                getRetainConfig()?.retain_alert_title
            }
            val retainLeftButton = if (getRetainConfig()?.retain_alert_left_button_text.isNullOrEmpty()) {
                CJResourceFetcher.getString(activity, 1174930530)
            } else {
                getRetainConfig()?.retain_alert_left_button_text
            }
            val retainRightButton = if (getRetainConfig()?.retain_alert_right_button_text.isNullOrEmpty()) {
                CJResourceFetcher.getString(activity, 1174930532)
            } else {
                getRetainConfig()?.retain_alert_right_button_text
            }
            
            // With a previous state the press normally steps back to it; only under the new retain
            // trigger, when the current state is not EXPAND_STATE and the previous one is, the
            // retain dialog is offered first.
            if (previousState != null) {
                if (lazyNewRetainTrigger.value) {
                    if (homepageState != UnifyPayHomepageState.EXPAND_STATE && previousState == UnifyPayHomepageState.EXPAND_STATE) {
                        // The current state is written to the state manager before the dialog is
                        // tried.
                        val currentState = homepageState!!
                        uiModule.homepageStateManager?.updateState(currentState)
                        // Callback: null (a dialog under this retain key was already shown) steps
                        // back to the previous state, false (no dialog info) shows the native
                        // previous-page dialog on the UI thread, true does nothing more here.
                        tryCloseWithKeepDialog { success ->
                            uiModule.isHandlingBackPress = false // \u6062\u590d\u72b6\u6001
                            when (success) {
                                null -> {
                                    CJLogger.w(TAG, "\u5982\u679c\u6709\u4e0a\u4e00\u4e2a\u754c\u9762\uff0c\u4e14\u4e0d\u662f\u5c55\u5f00\u6001\uff0c\u633d\u56de\u5f39\u7a97\u542f\u52a8\u5931\u8d25\uff0c\u8fd4\u56de\u5230\u4e0a\u4e00\u9875")
                                    switchHomepageState(previousState, false)
                                    handleHomepageState(null)
                                }
                                false -> {
                                    CJLogger.w(TAG, "\u5982\u679c\u6709\u4e0a\u4e00\u4e2a\u754c\u9762\uff0c\u4e14\u4e0d\u662f\u5c55\u5f00\u6001\uff0c\u633d\u56de\u5f39\u7a97\u542f\u52a8\u5931\u8d25\uff0c\u5c55\u793a\u515c\u5e95native\u5f39\u7a97")
                                    CJPool.runOnUIThread {
                                        retainDialogManager.showNativeDialog(
                                            RetainType.RETAIN_NATIVE_PREVIOUS_PAGE,
                                            retainTitle,
                                            retainLeftButton,
                                            retainRightButton,
                                            previousState
                                        )
                                    }
                                }
                                else -> {}
                            }
                        }
                        // The key is consumed now; any state change happens later in the callback.
                        return true
                    }
                }
                // Old trigger or any other state pair: the flag is reset and the page goes
                // straight back to the previous state, re-applying its list and view model.
                uiModule.isHandlingBackPress = false // \u6062\u590d\u72b6\u6001
                switchHomepageState(previousState, false)
                handleHomepageState(null)
            } else {
                // No previous state means leaving: null finishes with 104, false shows the native
                // retain dialog, true does nothing more. So a back press after the retain dialog
                // was shown once exits directly.
                tryCloseWithKeepDialog { success ->
                    uiModule.isHandlingBackPress = false // \u6062\u590d\u72b6\u6001
                    when (success) {
                        null -> {
                            CJLogger.w(TAG, "\u633d\u56de\u5f39\u7a97\u542f\u52a8\u5931\u8d25\uff0c\u9000\u51fa\u6536\u94f6\u53f0")
                            // \u7ee7\u7eed\u6267\u884c\u9000\u51fa\u903b\u8f91
                            onFinishPayment(104, null)
                        }
                        false -> {
                            CJLogger.w(TAG, "\u633d\u56de\u5f39\u7a97\u542f\u52a8\u5931\u8d25\uff0c\u5c55\u793a\u515c\u5e95native\u5f39\u7a97")
                            CJPool.runOnUIThread {
                                retainDialogManager.showNativeDialog(
                                    RetainType.RETAIN_NATIVE,
                                    retainTitle,
                                    retainLeftButton,
                                    retainRightButton
                                )
                            }
                        }
                        else -> {}
                    }
                }
            }
            return true
        }
        return false
    }




    /**
     * No-op without global data or business params. It copies ids, user flags and front-end
     * metrics into the business params, builds per-asset tracking JSON and ends with
     * changeMethodMonitor for the method fields.
     */
    fun initEventParams() {
        val data = CJUnifyPayGlobalData.getData(globalDataKey) ?: return
        data.businessParams?.let { params ->
            // 主单号
            params.tradeNo = adapterProxy?.getTradeInfo()?.tradeNo

            // process_id of the render process_info, empty when absent.
            params.processId = getProcessInfo().optString("process_id", "")

            params.merchantId = data.renderInfo?.merchant_info?.merchant_id

            // 聚合商户号
            params.jhMerchantId =
                adapterProxy?.adapterModel?.commonBizModel?.jhMerchantInfo?.merchant_id

            params.cashierMerchantId = data.renderInfo?.merchant_info?.merchant_id

            params.appId = data.renderInfo?.merchant_info?.app_id

            // The callback center gets the merchant and app ids only when they are non-empty, so a
            // blank value never replaces an earlier one.
            params.merchantId?.let {
                if (it.isNotEmptyString()) {
                    CJPayCallBackCenter.getInstance()
                        .setMerchantId(it)
                }
            }

            params.appId?.let {
                if (it.isNotEmptyString()) {
                    CJPayCallBackCenter.getInstance()
                        .setAppId(it)
                }
            }

            params.unifyPayFlag = "1"
            params.isBankcard = adapterProxy?.adapterModel?.commonBizModel?.feMetrics?.optString("is_bankcard")
            params.isBalAvailable = adapterProxy?.adapterModel?.commonBizModel?.feMetrics?.optString("is_balavailable")
            params.authStatus = data.renderInfo?.user_info?.auth_status
            // "1" only when is_new_user is true; false or missing user info gives "0".
            params.isNewUser =
                if (data.renderInfo?.user_info?.is_new_user == true) "1" else "0"
            params.userOpenFxhFlag =
                adapterProxy?.adapterModel?.commonBizModel?.feMetrics?.optString("user_open_fxh_flag")

            params.updateFeMetrics(
                adapterProxy?.adapterModel?.commonBizModel?.feMetrics
            )

            // 收银台展示的资产
            val showPaymentSubAssetStr =
                CJUnifyPayBusinessParams.joinAssetNames(data.renderInfo?.asset_info?.sub_asset_info_list)

            // Both fields get the names of every sub-asset, usable or not; the unusable subset
            // goes to notSupportPaymentSubAsset below.
            params.showPaymentSubAsset = showPaymentSubAssetStr
            params.supportPaymentSubAsset = showPaymentSubAssetStr
            // 不可用的支付工具
            val notSupportPaymentSubAsset =
                data.renderInfo?.asset_info?.sub_asset_info_list?.filter { !it.isEnable }
            params.notSupportPaymentSubAsset =
                CJUnifyPayBusinessParams.joinAssetNames(
                    notSupportPaymentSubAsset
                )

            // 资产信息 各个支付方式状态
            val subAssetInfoArray = JSONArray()
            // One JSON object per sub-asset, in list order, with its name, type, support flag,
            // reason, action, bank fields and track_data keys; a missing list leaves the array
            // empty.
            data.renderInfo?.asset_info?.sub_asset_info_list?.let {
                for (subAssetInfoBean in it) {
                    val subAssetInfo = JSONObject()
                    subAssetInfo.put("show_name", subAssetInfoBean.asset_basic_show_info.title)
                    subAssetInfo.put("pay_type", subAssetInfoBean.asset_meta_info.asset_type)
                    subAssetInfo.put("support", subAssetInfoBean.isEnable)
                    subAssetInfo.put("unsupported_reason", subAssetInfoBean.asset_basic_show_info.sub_title)
                    subAssetInfo.put("action", subAssetInfoBean.asset_extension_show_info.jump_info.action)
                    subAssetInfo.put("bank_code", subAssetInfoBean.ext_info.bank_code)
                    subAssetInfo.put("bank_name", subAssetInfoBean.ext_info.bank_name)
                    subAssetInfo.put("card_type", subAssetInfoBean.ext_info.card_type)
                    subAssetInfo.safePutAll(CJPayJsonParser.toJsonObject(subAssetInfoBean.ext_info.track_data))
                    subAssetInfo.put("sub_title", subAssetInfoBean.subTitle)
                    // sub_pay_text takes the guide-choice text when the asset is chosen and the
                    // plain guide text otherwise.
                    subAssetInfo.put(
                        "sub_pay_text",
                        if (subAssetInfoBean.asset_basic_show_info.choose) {
                            subAssetInfoBean.asset_extension_show_info.select_page_show_info.select_page_guide_choice_text
                        } else {
                            subAssetInfoBean.asset_extension_show_info.select_page_show_info.select_page_guide_text
                        }
                    )
                    // show_asset_extra_text is the storage's option text for the asset, or an
                    // empty string.
                    subAssetInfo.safePut(
                        "show_asset_extra_text",
                        optionShowInfoStorage.getOptionShowText(
                            subAssetInfoBean.asset_extension_show_info.option_show_info_list
                        ) ?: ""
                    )
                    subAssetInfo.safePutAll(CJPayJsonParser.toJsonObject(subAssetInfoBean.ext_info.track_data))
                    subAssetInfoArray.put(subAssetInfo)
                }
            }
            params.subAssetInfoArray = subAssetInfoArray

            // 支付工具排序和选中展示的结果
            params.methodShowOrder = getMethodTuple()?.getAssetMetaInfoList()
                ?.joinToString("+") { it.getUniqueSymbol() }

            // The method page type comes from the adapter; exposeType below is outer only when the
            // adapter reports outer exposure, else inner.
            params.methodPageType = adapterProxy?.getMethodPageType()
            // inner:收银台内部 outer：外露
            params.exposeType =
                if (adapterProxy?.isOuterExposed() == true) "outer" else "inner"

            //主屏状态 expand：展开,verify:垫层页, confirm:二级页
            params.homepageStateProvider = {
                when (homepageState) {
                    // The provider reads homepageState each time it is called, so reports carry
                    // the live state; a state without a case here reports its own type string.
                    UnifyPayHomepageState.EXPAND_STATE -> {
                        "expand"
                    }

                    UnifyPayHomepageState.CONFIRM_STATE -> {
                        "confirm"
                    }

                    UnifyPayHomepageState.VERIFY_STATE -> {
                        "verify"
                    }

                    UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                        "front_home_page"
                    }
                    else -> homepageState.type
                }
            }

            //自采信息json串
            params.collectedAssetExtMap = data.renderInfo?.collected_asset_ext_map

            //收银台来源
            params.invokeType = hostInfo?.invokeType ?: ""
            //宿主用户id
            params.hostUserId = CJEnv.getHostUserId()
            // uid falls back to an empty string; hostUserId above comes from CJEnv, not from the
            // render info.
            params.uid = data.renderInfo?.user_info?.uid ?: ""
            changeMethodMonitor()
        }
    }

    /**
     * Only in the front home page state: the process params' tuple, else the front module's tuple;
     * null in every other state, unlike the no-argument getMethodTuple, which reads the method
     * module.
     */
    fun getMethodTuple(params: CJUnifyPayProcessParams?): CJUnifyPayMethodTuple? {
        return if (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
            val methodTuple = params?.tuple ?: getFrontHomePageUIModule().methodTuple
            methodTuple
        } else {
            null
        }
    }

    /**
     * forceExpand mirrors the flag; turning it off also clears the monitor's error code and
     * description that reCreateTrade set.
     */
    fun setMonitorEnabled(enabled:Boolean) {
        forceExpand = enabled
        //关闭时清除本次监控的数据
        if (!enabled) {
            pageMonitor.errorCode = null
            pageMonitor.errorDesc = null
        }
    }

    /**
     * Shows the page, or hides it through hidePage(2); isExitingAnim records the visibility
     * passed.
     */
    fun setPageVisible(visible: Boolean) {
        isExitingAnim = visible
        if (visible) {
            uiModule.showPage()
        } else {
            uiModule.hidePage(2)
        }
    }

    //关闭首页 保留弹窗
    fun tryCloseWithKeepDialog(isShowDialog: (Boolean?) -> Unit) {
        // The retain key names the dialog's fatigue record. Callback contract: null when a dialog
        // was already shown under the key, false when on-demand info says none can show, otherwise
        // whatever showRetainDialog reports.
        val fatigue = retainDialogManager.getRetainKey()
        CJLogger.i("CJUnifyPayHomePageWrapperV2", "tryCloseWithKeepDialog:$fatigue")
        if (CJPayRetainEngine.getInstance().hasShownRetainDialog(fatigue)) {
            // 已经展示过挽留弹窗，不再重复展示
            CJLogger.w("CJUnifyPayHomePageWrapperV2", "已经展示过挽留弹窗")
            isShowDialog.invoke(null)
            return
        }

        val monitor = pageMonitor
        // The try-show report runs async when the adapter asks, as the other reports do.
        if (adapterProxy?.isMonitorAsync() == true) {
            CJPool.executeLogic({ monitor.reportTryShowDialog() })
        } else {
            monitor.reportTryShowDialog()
        }

        // With on-demand info the fetch runs first and only canShow == true leads to the dialog;
        // null or false answer false.
        if (isDialogEnabled()) {
            retainDialogManager.fetchDialogInfoAsync { canShow ->
                if (canShow == true) {
                    retainDialogManager.showRetainDialog(fatigue, isShowDialog)
                } else {
                    isShowDialog.invoke(false)
                }
            }
            return
        }
        retainDialogManager.showRetainDialog(fatigue, isShowDialog)
    }


    /**
     * Applies layout, list and view model for the current homepageState field. The front home page
     * state does nothing; the others first clear the method module's switching flag, and the
     * verify state updates the pre-verify UI before the layout switch.
     */
    fun handleHomepageState(extraParams: JSONObject?) {
        when (homepageState) {
            UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {}
            UnifyPayHomepageState.EXPAND_STATE -> {
                methodModule.isSwitching = false
                switchHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
                methodModule.showMethodList(null)
                preVerifyBaseVM?.syncHomepageState(UnifyPayHomepageState.EXPAND_STATE)
            }
            UnifyPayHomepageState.CONFIRM_STATE -> {
                methodModule.isSwitching = false
                switchHomepageState(UnifyPayHomepageState.CONFIRM_STATE, false)
                methodModule.hideMethodList()
                preVerifyBaseVM?.syncHomepageState(UnifyPayHomepageState.CONFIRM_STATE)
            }
            UnifyPayHomepageState.VERIFY_STATE -> {
                methodModule.isSwitching = false
                updatePreVerifyModuleUI(extraParams)
                switchHomepageState(UnifyPayHomepageState.VERIFY_STATE, false)
                methodModule.hideMethodList()
            }
            else -> {}
        }
    }

    /**
     * A null or unlisted code does nothing; messages come from the last confirm response and fall
     * back to an empty string.
     */
    fun handleTradeErrorCode(tradeErrorCode: String?) {
        when (tradeErrorCode) {
            CODE_LOW_PRICE,
            CODE_BEYOND_THRESHOLD -> {
                CJToast.showToast(
                    context = activity,
                    message = tradeConfirmResp?.getUnifyCashierResult()?.msg ?: ""
                )
            }
            CODE_OCR_EXPIRED -> {
                val buttonInfo = tradeConfirmResp?.getUnifyCashierResult()?.button_info
                // The dialog needs all four: button info, a non-blank page_desc, isShow and the
                // single-button type; any miss gives an error-style toast instead.
                if (buttonInfo != null && !buttonInfo.page_desc.isNullOrBlank() && buttonInfo.isShow() && buttonInfo.button_type == CJPayButtonInfo.ButtonType.SINGLE_BUTTON.type) {
                    var popUpParams = JSONObject()
                    popUpParams.safePut("button_type", buttonInfo.button_type)
                    // The event title is main_title, or page_desc when main_title is empty.
                    popUpParams.safePut("title", buttonInfo.main_title.ifEmpty { buttonInfo.page_desc })

                    buttonInfo.track_exts?.let { trackInfo ->
                        if (trackInfo.isNotBlank()) {
                            popUpParams.safePutAll(trackInfo.safeCreate())
                        }
                    }
                    val builder = CJPayStdUIDialog.Builder(activity)
                    builder.setTitle(buttonInfo.page_desc)
                    // The button text falls back to the platform's OK string when button_desc is
                    // null or blank; the click adds button_name to the same params before the
                    // click event.
                    builder.setOp(
                        buttonInfo.button_desc.ifNullOrBlank { activity.getString(android.R.string.ok) },
                        null,
                        object : CJPayStdUIDialog.DialogOpListener {
                            override fun onPrimaryOpClick() {
                                popUpParams.safePut("button_name", buttonInfo.button_desc)
                                CJUnifyPayEventUtils.reportEvent("wallet_alert_pop_click", popUpParams)
                            }
                        }
                    )
                    builder.build().show()
                    // The impression is reported right after show, with the params built above.
                    CJUnifyPayEventUtils.reportEvent("wallet_alert_pop_imp", popUpParams)
                } else {
                    CJToast.showToast(
                        context = activity,
                        message = CJResourceFetcher.getString(1174930621, activity),
                        styleType = CJPaySquareToast.SquareToastType.ERROR.value
                    )
                }
            }
            CODE_BCARD_EXPIRED,
            CODE_BCARD_SUSPECT -> {
                CJToast.showToast(
                    context = activity,
                    message = tradeConfirmResp?.getUnifyCashierResult()?.msg ?: ""
                )
            }
            // Shows the same error-style resource toast as the OCR fallback, not the server
            // message.
            CODE_BCARD_EXPIRED_ALERT -> {
                CJToast.showToast(
                    context = activity,
                    message = CJResourceFetcher.getString(1174930621, activity),
                    styleType = CJPaySquareToast.SquareToastType.ERROR.value
                )
            }
        }
    }

    /**
     * Pay-again refresh after a verify result. setMonitorEnabled(true) sets forceExpand, so the
     * following non-silent render decides the state with the launch rules; the error code and the
     * hint's sub_status_msg go to the monitor first.
     */
    fun reCreateTrade(errorCode: String?) {
        setMonitorEnabled(true)
        isDialogShowing = true
        pageMonitor.errorCode = errorCode
        pageMonitor.errorDesc = tradeConfirmResp?.getUnifyCashierResult()?.hint_info?.sub_status_msg.orEmpty()

        // Any running verification is stopped before the refresh request is built.
        preVerifyManager.stopVerify()

        val refreshReq = CJUnifyRefreshPreTradeCreateReq()
        // The operation manager's hidden and business fields travel with the refresh; all stay
        // null when there is no operation manager.
        refreshReq.tradeConfirmResponseHideFields = operationManager?.getTradeConfirmResponseHideFields()
        refreshReq.tradeUpdateRequestBizFields = operationManager?.getTradeUpdateRequestBizFields()
        refreshReq.templateBizFields = operationManager?.getTemplateBizFields()
        refreshReq.resConfirmBizParams = operationManager?.getResConfirmBizParams()
        refreshReq.tunnelBizFields = operationManager?.getTunnelBizFields()
        // The last confirm result's process_info is sent as a string, an empty object as "", and
        // left unset when there is no result or no process_info.
        tradeConfirmResp?.getUnifyCashierResult()?.process_info?.let { CJPayJsonParser.toJsonObject(it) }?.let {
            refreshReq.preTradeCreateProcessInfo = if (it.length() > 0) it.toString() else ""
        }

        refreshReq.preTradeCreateCode = tradeConfirmResp?.getUnifyCashierResult()?.code ?: ""
        refreshReq.preTradeCreateMsg = tradeConfirmResp?.getUnifyCashierResult()?.msg ?: ""

        // targetPageLogId is the current pre-trade's page log id, empty without one.
        refreshReq.targetPageLogId = CJUnifyPayGlobalData.getData(globalDataKey)?.tradeCreateResp?.getPageLogId() ?:""  // set refresh pre-pay logId
        // The page is redrawn only when no global loading is showing and the front home page is
        // not the one on screen.
        val needShowHomepage = (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) && getFrontHomePageUIModule().shouldShowFrontHomePage(CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo)
        val showLoading = CJLoading.getInstance().isShowing() == true
        if (!showLoading && !needShowHomepage) {
            showHomepageIfNotVerified(this)
        }
        // Both outcomes call handleTradeErrorCode with the original error code, so the toast or
        // dialog follows the refresh whether it succeeded or not.
        val refreshModel = CJUnifyRefreshPreTradeCreateModel(refreshReq, isManualClick = false, switchHomePage = false, tradeCreateScene = CJUnifyTradeCreateScene.SCENE_PAY_AGAIN) // 重试则用刷新接口
        refreshPreTradeCreateData(refreshModel, object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
            override fun onFailure(code: String?, msg: String?) {
                handleTradeErrorCode(errorCode)
            }

            override fun onSuccess(tradeResp: ICJUnifyPayTradeCreateResp?) {
                handleTradeErrorCode(errorCode)
            }

        })
    }

    /**
     * 更新预验证模块的UI
     * 该方法负责根据当前的验证策略更新预验证模块的UI，包括设置验证ViewModel、启动验证流程等操作
     *
     * @param extraParams 额外参数，用于传递与验证相关的额外信息
     */
    fun updatePreVerifyModuleUI(extraParams: JSONObject?) {
        CJLogger.i(TAG, "updatePreVerifyModuleUI: ${cachedPreVerifyStrategy?.verifyType ?: ""}")
        // 获取缓存的预验证策略，如果为空则直接返回，不执行后续操作
        val curVerifyStrategy = cachedPreVerifyStrategy ?: return
        val curVerifyType = curVerifyStrategy.verifyType

        // Only embedded strategies own a view inside the home page; others return without touching
        // the container.
        if (!curVerifyStrategy.isEmbedded()) {
            return
        }

        val preVerifyVM = preVerifyManager.getVerifyVM(curVerifyType)
        var startVerify = false
        // One-shot: while isHomePageReady is set and the type is password, startVerify is true
        // when the password VM's forceVerifyFlag is "1", and the ready flag is cleared in this
        // branch either way.
        if (isHomePageReady && curVerifyType == UnifyPreVerifyType.VERIFY_TYPE_PWD) {
            startVerify = preVerifyVM is UnifyPreVerifyPasswordVM && preVerifyVM.forceVerifyFlag == "1"
            if (startVerify) {
                CJLogger.i(TAG, "updatePreVerifyModuleUI: force start verify for pwdVM")
            }
            isHomePageReady = false
        }

        if (preVerifyVM != null) {
            // The VM is swapped when its type differs from the one in the container or when
            // forced. The old VM first learns the state, startPreVerify runs only if the manager
            // is on another type or when forced, and the container then holds just the new content
            // view, if it has one.
            if (preVerifyVM.getVerifyType() != preVerifyBaseVM?.getVerifyType() || startVerify) { // 如果当前缓存ViewModel和需要的ViewModel类型不一致
                CJLogger.i(TAG, "current embedded component unexpected, startPreVerify: $curVerifyStrategy")
                preVerifyBaseVM?.syncHomepageState(homepageState) // 告诉旧VM首页状态

                if (curVerifyType != preVerifyManager.currentVerifyType || startVerify) {
                    CJLogger.i(TAG, "updatePreVerifyModuleUI did startPreVerify")
                    preVerifyManager.startPreVerify(curVerifyStrategy.verifyType, lastPageId, extraParams)
                }
                val newPreVerifyView = preVerifyVM.getContentView()
                if (newPreVerifyView != null) {
                    uiModule.preVerifyContainer.removeAllViews()
                    uiModule.preVerifyContainer.addView(newPreVerifyView)
                }
                preVerifyBaseVM = preVerifyVM
            }
        }

        // With extra params and the manager already on this type, the verify starts again so the
        // step receives them.
        if (curVerifyType == preVerifyManager.currentVerifyType && extraParams != null) {
            CJLogger.i(TAG, "force updatePreVerifyModuleUI did startPreVerify")
            preVerifyManager.startPreVerify(curVerifyStrategy.verifyType, lastPageId, extraParams)
        }

        // Reached whenever an embedded strategy is cached, so the current VM is refreshed even
        // when nothing was swapped.
        preVerifyBaseVM?.refreshUI()
    }

    /**
     * Lays out the given state and tells the operation manager; the homepageState property is not
     * assigned here because the parameter shadows it, so callers set the property themselves.
     */
    fun switchHomepageState(homepageState: UnifyPayHomepageState, animation: Boolean) {
        uiModule.updateLayout(homepageState, animation)
        operationManager?.onHomepageStateChanged(homepageState) // 状态变更观察
    }

    /**
     * Creates the pre-trade again because of [reloadFrom] (e.g. the front home page's top-right
     * "normal mode" button), which leads from the front home page to the full home page; [toast]
     * shows once the refresh succeeded.
     */
    fun reloadHomePage(reloadFrom: String, toast: String?) {
        // Dialog loading shows until the refresh is handled; failure shows no toast, success calls
        // showToast with a null fallback, which shows nothing for a null or empty toast.
        uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG)
        val refreshReq = CJUnifyRefreshPreTradeCreateReq().apply { this.reloadFrom = reloadFrom }
        val refreshModel = CJUnifyRefreshPreTradeCreateModel(refreshReq, isManualClick = false, switchHomePage = false, tradeCreateScene = CJUnifyTradeCreateScene.SCENE_FRONT_HOME_PAGE_SWITCH)
        refreshPreTradeCreateData(refreshModel, object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
            override fun onFailure(code: String?, msg: String?) {
            }

            override fun onSuccess(tradeResp: ICJUnifyPayTradeCreateResp?) {
                showToast(toast, null)
            }
        })
    }

    /**
     * Refresh asking for targetPageId in normal pay mode with the front-switch scene, which on the
     * non-silent render path sets EXPAND_STATE; the toast shows only on success and when valid.
     */
    fun refreshToTargetPage(targetPageId: String, toastMessage: String?) {
        uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG)
        val refreshReq = CJUnifyRefreshPreTradeCreateReq()
        refreshReq.loginFirstTargetPageId = targetPageId
        refreshReq.loginFirstTargetPagePayMode = CJUnifyRefreshPreTradeCreateReq.TargetPagePayMode.NORMAL_PAY_MODE.mode
        val refreshModel = CJUnifyRefreshPreTradeCreateModel(refreshReq, isManualClick = false, switchHomePage = false, tradeCreateScene = CJUnifyTradeCreateScene.SCENE_FRONT_HOME_PAGE_SWITCH) // 首页切换玩继续支付则用刷新接口
        refreshPreTradeCreateData(refreshModel, object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
            override fun onFailure(code: String?, msg: String?) {
                // error case, no toast
            }

            override fun onSuccess(tradeResp: ICJUnifyPayTradeCreateResp?) {
                if (toastMessage.isValid()) {
                    CJToast.showToast(context = activity, message = toastMessage)
                }
            }
        })
    }

    /**
     * pop_content_style 35 is replaced by a fixed label and any other value, null included, goes
     * in as is; the shared common params are then added.
     */
    fun buildPopEventParams(contentStyle: Int?, buttonName: String?): JSONObject {
        val extraParams = JSONObject()
        extraParams.safePut("pop_content_style", if (contentStyle == 35) "银行卡身份证过期" else contentStyle)
        extraParams.safePut("button_name", buttonName)
        return CJUnifyPayEventUtils.getCommonParams(extraParams)
    }


    /**
     * Each call takes the next refreshRequestId before sending, so only the latest request's
     * response is applied. lynx_data carries process_id (empty when absent) and
     * call_standard_cashier is "1" only when ext_info's hit_sdk_cashier_core_merge is "1". Without
     * an adapter proxy no request goes out, yet the id still advances and the event is still
     * reported.
     */
    fun refreshPreTradeCreateData(
        model: CJUnifyRefreshPreTradeCreateModel,
        callback: CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback?,
    ) {
        val requestId = ++refreshRequestId
        model.req.lynx_data = getProcessInfo().optString("process_id")
        model.req.call_standard_cashier = if (CJUnifyPayGlobalData.get(globalDataKey)?.renderInfo?.ext_info?.optString("hit_sdk_cashier_core_merge") == "1") "1" else "0"
        adapterProxy?.requestPreTradeCreate(model.req, TradeCreateCallback(callback, this, model, requestId))
        CJUnifyPayEventUtils.onEvent("wallet_cashier_client_refresh_request", JSONObject().apply {
            safePut("refresh_request_reason", model.scene?.reason ?: "")
        })
    }

    /**
     * Button types "2", "3", "7", "9" and "10" need a dialog, and only a home-page fragment can
     * host it; otherwise false and nothing shows. Left, right and single buttons each get a
     * listener for their own action code.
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
            val clickListener = CJUnifyPayHomePageWrapperV2ErrorDialogBtnClick(homePageFragment)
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
                        CJUnifyPayHomePageWrapperV2ButtonInfoBuilder(
                            homePageFragment,
                            this@CJUnifyPayHomePageWrapperV2,
                            buttonInfo
                        )
                    )
            // Width 300; show and dismiss report the same BTM key, the dismiss with pop params
            // built from buttonInfo.action, and the gradient background follows the experiment
            // value "1".
            val build =
                builder.setWidth(300)
                    .setDialogListener(object : CJPayDialogUtils.CJPayDialogBuilder.CJPayDialogListener {
                    override fun onDialogShow(dialog: CJPayCommonDialog) {
                        CJWalletCashierBtmUtils.reportBtmShow(
                            null,
                            activity,
                            "a24331.b60659.c83979.d0"
                        )
                    }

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
     * A null pageType keeps the earlier resultCode. The payment method key comes from the tuple's
     * primary_category: with callbackInfo it is added only when non-empty, without it always.
     * Example: callbackInfo {a: 1} and no tuple give {a: 1}; null callbackInfo and no tuple give
     * {tt_cj_pay_payment_method: ""}.
     */
    fun onFinishPayment(pageType: Int?, callbackInfo: MutableMap<String, String>?) {
        CJLogger.i("CJUnifyPayHomePageWrapperV2", "onFinishPayment code:$pageType, callbackInfo:$callbackInfo")
        if (pageType != null) {
            resultCode = pageType
        }
        val resultMap = mutableMapOf<String, String>()
        val paymentMethod = getMethodTuple()?.assetInfo?.asset_basic_show_info?.primary_category ?: ""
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
        // With the SMS type the system keyboard is hidden and the finish waits 100 ms; other types
        // finish at once.
        if (cachedPreVerifyStrategy?.verifyType == UnifyPreVerifyType.VERIFY_TYPE_SMS) {
            CJPayInputKeyboardHelper.hideSystemKeyboard(activity)
            CJPool.postUIDelay({
                adapterProxy?.finishPayment(resultCode, resultMap)
            }, 100L)
        } else {
            adapterProxy?.finishPayment(resultCode, resultMap)
        }
    }
    
    /**
     * EXPAND, CONFIRM and FRONT_HOMEPAGE are taken as given; VERIFY_STATE, any other state and
     * null fall through to the decision below. Every exit calls changeMethodMonitor so the
     * business params carry the new state.
     */
    fun decideCurrentHomepageState(originState: UnifyPayHomepageState?, isLaunch: Boolean) {
        when (originState) {
            UnifyPayHomepageState.EXPAND_STATE, UnifyPayHomepageState.CONFIRM_STATE, UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                homepageState = originState
                CJLogger.i("CJUnifyPayHomePageWrapperV2", "decideCurrentHomepageState ${homepageState}")
                changeMethodMonitor()
                return
            }

            else -> {}
        }

        // The strategy pair is filled only when none is cached yet; a cached one is kept even if
        // the tuple has changed.
        if (cachedPreVerifyStrategy == null) {
            val preVerifyType = preVerifyManager.getPreVerifyType(null)
            preVerifyStrategy = if (preVerifyType != null) {
                preVerifyManager.getPreVerifyStrategy(null)
            } else {
                null
            }
            cachedPreVerifyStrategy = preVerifyManager.getPreVerifyStrategy(preVerifyType)
        }

        // Launch priority: confirm-first config, then front-home-page config, then
        // initial_show_style equal to EXPAND_STATE's type; none matching falls through.
        if (isLaunch) {
            // 是否需要展示确认页优先
            if (CJUnifyPayGlobalData.get(globalDataKey)
                    ?.renderInfo?.cashdesk_show_conf
                    ?.isConfirmHomepage() == true
            ) {
                homepageState = UnifyPayHomepageState.CONFIRM_STATE
                CJLogger.i("CJUnifyPayHomePageWrapperV2", "decideCurrentHomepageState ${homepageState}")
                changeMethodMonitor()
                return
            }
            // 前端首页优先
            if (CJUnifyPayGlobalData.get(globalDataKey)
                    ?.renderInfo?.cashdesk_show_conf
                    ?.isFrontHomepage() == true
            ) {
                homepageState = UnifyPayHomepageState.FRONT_HOMEPAGE_STATE
                CJLogger.i("CJUnifyPayHomePageWrapperV2", "decideCurrentHomepageState ${homepageState}")
                changeMethodMonitor()
                return
            }
            if (CJUnifyPayGlobalData.get(globalDataKey)?.renderInfo?.initial_show_style == UnifyPayHomepageState.EXPAND_STATE.type) {
                homepageState = UnifyPayHomepageState.EXPAND_STATE
                CJLogger.i("CJUnifyPayHomePageWrapperV2", "decideCurrentHomepageState ${homepageState}")
                changeMethodMonitor()
                return
            }
        }
        // Standard-pay and third-party tuples go to CONFIRM_STATE; others go to VERIFY_STATE when
        // the cached strategy needs verification, else CONFIRM_STATE.
        homepageState = if (standardPayProcess.isStandardPay(getMethodTuple())) {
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
        changeMethodMonitor()
    }

    /**
     * A null response does nothing. Fields of the running process params win; tuple, process and
     * response data fall back to the method module, homePageId and the session's trade-create
     * bean, while the verify data is the response itself.
     */
    fun onResultFromVerify(response: JSONObject?, ext: JSONObject?) {
        if (response != null) {
            showHomepageIfNotVerified(this)
            CJLogger.i(
                "CJUnifyPayHomePageWrapperV2",
                "onResultFromVerify CHECK_BY_SERVER jhProcess:$homePageId zgProcess:${CJUnifyPayGlobalData.get(globalDataKey)?.renderInfo?.process_info}, processPassThrough:${tradeConfirmResp?.getProcessPassThrough()}"
            )
            // 已有流程参数时优先沿用，缺失的字段从全局数据补齐
            val processParams = standardPayProcess.processParams
            standardPayProcess.startProcess(
                CJUnifyPayProcessParams(
                    verifyParams = response,
                    tuple = processParams?.tuple ?: this.getMethodTuple(),
                    process = processParams?.process ?: this.homePageId,
                    tradeConfirmParams = ext,
                    responseData = processParams?.responseData ?: tradeCreateResponseBean(),
                ).apply { processPassThrough = tradeConfirmResp?.processPassThrough },
                unifyPayCallback
            )
        }
    }


    /**
     * lastPageId becomes popSource, empty when null. A strategy that needs verification starts the
     * flow at once; otherwise, a null type included, the check-again manager runs first and
     * invokes the flow when it lets the pay go on.
     */
    fun startPreVerifyAndRefresh(
        type: UnifyPreVerifyType?, popSource: String? = null, jsonObject: JSONObject? = null
    ) {
        CJLogger.i("CJUnifyPayHomePageWrapperV2", "startPreVerify $type, popSource: $popSource")
        lastPageId = popSource.orEmpty()
        // A null type leaves the strategy to the flow, which takes the default one; the check-again
        // step below runs either way.
        var strategy = type?.let { preVerifyManager.getPreVerifyStrategy(it) }

        val flow = StartPreVerifyAndRefreshFlow(
            Ref.ObjectRef<PreVerifyTypeStrategy?>().apply { element = strategy }, this, jsonObject ?: JSONObject(), popSource.orEmpty()
        )

        // 前验方式无需二次确认时直接拉起
        if (strategy?.isNeedVerify() == true) {
            flow.invoke()
            return
        }
        checkAgainManagerLazy.value.checkAgain(
            activity, globalDataKey, operationManager?.hasOperation() ?: false,
            true, flow
        )
    }

    /**
     * Loading: custom panel for ACTIVE_AND_PAY on the front home page, the default style while
     * adding a password, a dialog otherwise.
     */
    fun handlePrePay(
        jsonObject: JSONObject,
        preTradeConfirmParams: CJUnifyPreTradeConfirmParams?,
        prePayProcessState: CJUnifyPrePayWrapper.CJUnifyPrePayProcessState?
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
            uiModule.showLoading()
        } else {
            // 默认的支付的Dialog
            uiModule.showLoading(HomepageLoadingStyle.DIALOG)
        }

        // 绑卡后补充cvv等参数
        if (prePayProcessState == CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.BIND_CARD) {
            // After binding a card, non-empty cvv and foreign_card_pay_ext of the process info are
            // copied into the verify JSON; empty ones are left out.
            preTradeConfirmParams?.processInfo?.let {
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
        var tuple = getMethodTuple()
        val homePageProcess = homePageId
        val optionShowInfoList: JSONObject? =
            if (prePayProcessState != CJUnifyPrePayWrapper.CJUnifyPrePayProcessState.BIND_CARD && preTradeConfirmParams?.processType != "bind_card") {
                null
            } else {
                preTradeConfirmParams?.processInfo
            }

        val processPassThrough = tradeConfirmResp?.processPassThrough
        // For a direct_bank process the bank_info string and the jh_confirm_exts object go into
        // the params' extraInfo; other types add neither.
        val lynxCardModelStr =
            if (preTradeConfirmParams?.processType == "direct_bank") preTradeConfirmParams.processInfo?.optString("bank_info") else null
        var jhConfirmExts: JSONObject? = null
        if (preTradeConfirmParams?.processType == "direct_bank") {
            jhConfirmExts =
                preTradeConfirmParams.processInfo?.optJSONObject("jh_confirm_exts")
        }
        val params = CJUnifyPayProcessParams(
            verifyParams = jsonObject,
            tuple = tuple,
            process = homePageProcess,
            tradeConfirmParams = optionShowInfoList,
            responseData = tradeCreateResponseBean(),
        ).apply {
            this.processPassThrough = processPassThrough
            lynxCardModelStr?.let { extraInfo.safePut("bank_info", it) }
            jhConfirmExts?.let { extraInfo.safePut("jh_confirm_exts", it) }
        }
        // The pay starts with the method module's tuple and the current homePageId, and reports
        // through unifyPayCallback.
        standardPayProcess.startPay(params, unifyPayCallback)
    }

    fun onConfirm(
        selectMethod: CJUnifyPayMethodTuple?,
        target: CJUnifyPayMethodTuple?,
        from: Int
    ) {
        // from tags the entry point (1 from the confirm button) and is only reported.
        val tuple = selectMethod ?: getMethodTuple()

        val monitor = pageMonitor
        val asset = tuple?.realAssetInfo?.let { CJUnifyPayAssetInfoUtils.normalizeAssetInfo(it) }
        if (adapterProxy?.isMonitorAsync() ?: false) {
            CJPool.executeLogic({ monitor.reportConfirmClick(from, asset) })
        } else {
            monitor.reportConfirmClick(from, asset)
        }
        // Extra params of an earlier pay are cleared and the business params refreshed before a
        // route is chosen; a null tuple stops after that.
        standardPayProcess.setExtraParams(null)
        CJLogger.i("CJUnifyPayHomePageWrapperV2", "onConfirm, from=$from,  $tuple, selectMethod=$selectMethod")
        changeMethodMonitor()

        if (tuple != null) {
            // Pre-pay route: once the check-again step allows it, loading with a 4000 ms timeout
            // shows and the pre-pay wrapper runs with the tuple, its asset, process_info and
            // option list, reporting to cJUnifyPrePayCallback.
            if (standardPayProcess.needPrePay(tuple)) {
                checkAgainManagerLazy.value.checkAgain(
                    activity,
                    globalDataKey,
                    operationManager?.hasOperation() ?: false,
                    true
                ) {
                    uiModule.showLoadingWithTimeout(4000L, true)
                    val process = standardPayProcess
                    // The global data is read when the flow runs, not when
                    // confirm is tapped.
                    process.prePayWrapper.prePay(
                        optionShowInfoStorage,
                        CJUnifyPrePayParams(
                            currentSelectedMethod = tuple,
                            selectAsset = tuple.realAssetInfo,
                            processInfo = CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.process_info,
                            optionShowInfoList = tuple.optionShowInfoList
                        ),
                        cJUnifyPrePayCallback
                    )
                }
                return
            }

            // 在需要走第三方渠道时进入这个分支
            if (tuple.isThirdPayment) {
                // A third-party tuple that needs the switch interaction, tapped in the expanded
                // state, moves to the confirm layout and switches the method instead of paying.
                if (tuple.needSwitchThirdPaymentInteraction() && homepageState == UnifyPayHomepageState.EXPAND_STATE
                ) {
                    switchHomepageState(UnifyPayHomepageState.CONFIRM_STATE, false)
                    handleHomepageState(null)
                    methodModule.switchMethod(target, tuple, false, null)
                    return
                }
                // Any other third-party tuple pays at once: dual-color loading, monitor off, and
                // only pay_type (the primary category) as verify params.
                uiModule.showLoading(HomepageLoadingStyle.DUAL_COLOR_BALL)
                setMonitorEnabled(false)
                val fields = JSONObject()
                fields.put("pay_type", tuple.realAssetInfo.asset_basic_show_info.primary_category)
                CJLogger.i(
                    "CJUnifyPayHomePageWrapperV2", "handleThirdChannelPay ${tuple.realAssetInfo.asset_basic_show_info.primary_category} jhProcess:${homePageId} zgProcess:" +
                            "${CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo?.process_info} ,processPassThrough:" +
                            "${tradeConfirmResp?.processPassThrough}"
                )
                val params = CJUnifyPayProcessParams(
                    verifyParams = fields,
                    tuple = tuple,
                    process = homePageId,
                    responseData = tradeCreateResponseBean(),
                ).apply { processPassThrough = tradeConfirmResp?.processPassThrough }
                standardPayProcess.startPay(params, unifyPayCallback)
                return
            }

            // Remaining tuples go to pre-verify with the cached strategy's type; in the verify
            // state the tap does nothing here.
            when (homepageState) {
                UnifyPayHomepageState.POLYMER_STATE -> {} // the full-screen method list has no state of its own here
                UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                    startPreVerifyAndRefresh(cachedPreVerifyStrategy?.verifyType)
                }

                UnifyPayHomepageState.EXPAND_STATE -> {
                    // 展开态下直接确认时还没有前验方式，先取默认的前验方式
                    if (cachedPreVerifyStrategy == null) {
                        val type = preVerifyManager.getPreVerifyType(null)
                        preVerifyStrategy = if (type != null) {
                            preVerifyManager.getPreVerifyStrategy(null)
                        } else {
                            null
                        }
                        cachedPreVerifyStrategy =
                            preVerifyManager.getPreVerifyStrategy(type)
                    }

                    startPreVerifyAndRefresh(cachedPreVerifyStrategy?.verifyType)
                }

                UnifyPayHomepageState.CONFIRM_STATE -> {
                    startPreVerifyAndRefresh(cachedPreVerifyStrategy?.verifyType)
                }

                UnifyPayHomepageState.VERIFY_STATE -> {
                    // 验证态下不处理
                }
            }
        }
    }


    /**
     * Stale responses are dropped first: after requests 3 and 4, a late answer for 3 has 3 < 4 and
     * is ignored.
     */
    fun handleTradeCreateResponse(
        initResp: ICJUnifyPayTradeCreateResp?, initModel: CJUnifyRefreshPreTradeCreateModel, requestId: Int, isLocalReqError: Boolean
    ) {
        //检查请求RequestId
        if(requestId < refreshRequestId) {
            CJLogger.w(TAG, "Ignored response from outdated homepage refreshrequestId: $requestId")
            return
        }
        // Views are reset unless the reload is silent and asks neither to start verification nor
        // to reset views.
        if (!initModel.isSilentReload || initModel.needStartVerify || initModel.needResetView) {
            resetViews()
        }

        // Success: the trace id goes to the callback center and the context, process is kept
        // (empty if null) and the render info is applied.
        if(initResp != null && initResp.isSuccess()) {
            CJLogger.i(TAG, "handleSuccessResponse isSilentReload:${initModel.isSilentReload}, needStartVerify: ${initModel.needStartVerify}，" +
                    " process=${initResp.getProcess()}")
            // 打点
            val traceId = initResp.getFeMetrics()?.optString("trace_id") ?: ""
            CJPayCallBackCenter.getInstance().setTraceId(traceId)
            cjContext?.setTraceId(traceId)
            process = initResp.getProcess() ?: ""
            // 请求成功 更新各个View状态
            renderCashierInfo(initResp.getUnifyCashierRenderInfo(), initModel.isSilentReload, initModel.needStartVerify, initModel.scene)
        } else {
            // Failure code: a local request error gives 109, no response 102, CA3100 108, and
            // CA3001 or any other code 105.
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
                CJPayCallBackCenter.getInstance().setResultCode(resultCode)
            }else {
                if(!activity.isFinishing && !activity.isDestroyed) {
                    // 网络弹窗拉起
                    val errorMessage = initResp?.getErrorMsg().ifNullOrEmpty(activity.getString(R.string.cj_pay_common_network_error_toast_content))

                    // The listener gets the built dialog so retry can dismiss it; the title falls
                    // back to the network error string when the response has no message.
                    val retryListener = ShowTradeCreateRetryDialog(initModel, this@CJUnifyPayHomePageWrapperV2, resultCode)
                    retryListener.dialog = CJPayStdUIDialog.Builder(activity).apply {
                        setTitle(errorMessage)
                        dialog.titleTextBold = true
                        // The primary button is cancel and the secondary one retry.
                        // ShowTradeCreateRetryDialog relies on this order.
                        setOp(activity.getString(R.string.cj_pay_dialog_cancel), activity.getString(R.string.cj_pay_retry_confirm), retryListener)
                    }.build().also { it.show() }
                    CJLogger.i(TAG, "showTradeCreateRetryDialog")
                    // 弹窗打点
                    CJUnifyPayEventUtils.reportEvent("wallet_cashier_client_refresh_request_fail_pop_show", JSONObject().apply {
                        safePut("refresh_request_reason", initModel.scene?.reason ?: "")
                        safePut("error_code", initResp?.getCode())
                        safePut("error_msg", errorMessage)
                    })
                }
            }
        }
    }

    private inner class ShowTradeCreateRetryDialog(val initModel: CJUnifyRefreshPreTradeCreateModel, val instance: CJUnifyPayHomePageWrapperV2, val resultCode: Int): CJPayStdUIDialog.DialogOpListener {
        /** The dialog this listener answers, so that retry can close it. */
        var dialog: CJPayStdUIDialog? = null

        // Cancel ends the payment with the failure's result code. Retry dismisses the dialog first
        // and then resends the same model.
        override fun onPrimaryOpClick() { // cancel
            instance.onFinishPayment(resultCode, null)
            CJUnifyPayEventUtils.reportEvent("wallet_cashier_client_refresh_request_fail_pop_click", JSONObject().apply {
                safePut("button_name","back")
            })
        }

        override fun onSecondaryOpClick() { // retry
            dialog?.dismiss()
            //弹框重试
            refreshPreTradeCreateData(initModel, null)
            CJUnifyPayEventUtils.reportEvent("wallet_cashier_client_refresh_request_fail_pop_click", JSONObject().apply {
                safePut("button_name","retry")
            })
        }
    }

    /**
     * Stores the new render info in the global data and re-renders the method list, UI module, top
     * area and operation layer; a silent reload then adjusts the state in place, any other
     * rebuilds pre-verify and decides the state again. Retain dialog info is prefetched at the end
     * unless fetched on demand.
     */
    fun renderCashierInfo(renderInfo: UnifyCashierRenderInfo, isSilentReload: Boolean, needStartVerify: Boolean, scene: CJUnifyTradeCreateScene?) {
        // 保存请求结果
        CJUnifyPayGlobalData.getData(globalDataKey)?.renderInfo = renderInfo
        // 实际结果
        val initAssetInfoUIData = CJUnifyPayAssetInfoUtils.getSelectedMethodTuple(renderInfo)
        // A silent reload renders the list with SCENE_UPDATE, any other with SCENE_PAY_AGAIN; the
        // selected tuple comes from the new render info.
        val methodModuleParams = CJUnifyPayMethodModuleParams(
            renderInfo = renderInfo,
            methodTuple = initAssetInfoUIData,
            scene = if(isSilentReload){CJUnifyMethodListScene.SCENE_UPDATE}else {CJUnifyMethodListScene.SCENE_PAY_AGAIN}
        )
        // methodModule准备MethodTuple
        methodModule.renderMethodList(methodModuleParams)

        resetMethodModule() // 重置方式列表展示状态

        // UIModule准备MethodTuple的UI展示
        uiModule.renderInfo = renderInfo
        uiModule.callbacks.onRenderInfoChanged.invoke()
        getMethodTuple()?.let { uiModule.updateMethodTuple(it) }
        (renderInfo.pay_and_x_show_info).apply {
            // A chosen pay-and-x option is saved; an unchosen one leaves the stored option as it
            // was.
            if (choose) { // 营销可选状态更新
                optionShowInfoStorage.saveOptionType(option_type)
            }
        }
        // 顶部区域模块
        topAreaModule?.let {
            // The top area's shown and rendered flags are cleared before refreshView.
            it.renderInfo = renderInfo
            it.hasShown = false
            it.hasRendered = false
            it.refreshView()
        }
        // 营销弹层逻辑
        operationManager?.showLoadingView(homepageState, renderInfo)

        // Silent reload with a selected tuple: only the part the current state shows is refreshed,
        // and the layout is not switched.
        if(isSilentReload && initAssetInfoUIData != null) { //静默刷新根据methodTuple更新UI
            CJLogger.i(TAG, "isCombinePayMethod:${initAssetInfoUIData.isCombinePay()} ${initAssetInfoUIData.getRealAssetInfo().asset_meta_info.getUniqueSymbol()}")

            when (homepageState) {
                UnifyPayHomepageState.POLYMER_STATE -> {} // the full-screen method list has no state of its own here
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
                    methodModule.showMethodList(methodModuleParams.scene)
                }
                FRONT_HOMEPAGE_STATE -> {
                    getFrontHomePageUIModule().updateRenderInfo(renderInfo)
                }
            }
        }
        // Silent reload: the cached strategy is replaced when its type matches neither the new
        // strategy's type nor its default type, and always when a type is found for the new asset
        // info. Example: no type found and the new strategy's default equals the cached type, so
        // the cached one stays.
        if(isSilentReload) {
            // 初始化静默刷新前置验证信息
            val preVerifyType = preVerifyManager.getPreVerifyType(renderInfo.asset_info)
            val curPreVerifyStrategy = preVerifyManager.getPreVerifyStrategy(preVerifyType)
            // 前置验证类型与新类型及其默认类型均不一致时更新
            if(cachedPreVerifyStrategy?.verifyType != curPreVerifyStrategy.verifyType
                && cachedPreVerifyStrategy?.verifyType != curPreVerifyStrategy.defaultType) {
                cachedPreVerifyStrategy = curPreVerifyStrategy
                preVerifyStrategy = null
                CJLogger.i(TAG, "need update curPreVerifyTypeStrategy")
            }
            if(preVerifyType != null) {
                // 方式变化直接更新
                cachedPreVerifyStrategy = curPreVerifyStrategy
                preVerifyStrategy = preVerifyManager.getPreVerifyStrategy(null)
                CJLogger.i(TAG, "need update curPreVerifyTypeStrategy by method")

            }
            // 是否需要拉起前置验证
            if(needStartVerify) {
                CJLogger.i(TAG, "needStartVerify ${cachedPreVerifyStrategy?.verifyType}")
                startPreVerifyAndRefresh(cachedPreVerifyStrategy?.verifyType, "base_verify")
            }
        } else {
            // Non-silent: event params are rebuilt, confirm params cleared, and the pre-verify
            // manager released and rebuilt with the same listeners before the strategy pair is
            // looked up again.
            initEventParams() //重置收银台打点
            standardPayProcess.setConfirmParams(null) //重置二次确认页
            preVerifyBaseVM = null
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
            preVerifyStrategy = if(preVerifyType != null) {
                preVerifyManager.getPreVerifyStrategy(null)
            } else null
            when (scene) {
                // After a front-home-page switch the state is forced to EXPAND_STATE; otherwise
                // the launch rules apply when forceExpand is set, after an account switch, or on a
                // retry from the front home page.
                CJUnifyTradeCreateScene.SCENE_FRONT_HOME_PAGE_SWITCH -> {
                    // 首页会从前置首页切换入口进入
                    decideCurrentHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
                }
                else -> {
                    // 使用上次收银台状态
                    decideCurrentHomepageState(null, forceExpand || scene == CJUnifyTradeCreateScene.SCENE_SWITCH_ACCOUNT || (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE && scene == CJUnifyTradeCreateScene.SCENE_RETRY))
                }
            }
            // The animation flag is forceExpand, so the layout change animates only while it is
            // set.
            uiModule.updatePreVerifyStrategy(cachedPreVerifyStrategy)
            switchHomepageState(homepageState, forceExpand)
                // 按照当前homepageState恢复页面状态
                when(homepageState) {
                    UnifyPayHomepageState.POLYMER_STATE -> {} // the full-screen method list has no state of its own here
                    CONFIRM_STATE -> {
                        methodModule.refreshSelectedMethodUI()
                    }
                    // preVerifyBaseVM was cleared above, so updatePreVerifyModuleUI embeds the new
                    // manager's view model.
                    VERIFY_STATE -> {
                        updatePreVerifyModuleUI(null)
                        methodModule.refreshSelectedMethodUI()
                    }
                    EXPAND_STATE -> {
                        methodModule.showMethodList(methodModuleParams.scene)
                    }
                    FRONT_HOMEPAGE_STATE -> {
                        getFrontHomePageUIModule().updateRenderInfo(renderInfo)
                    }
                }

            // 刷新方式列表UI
            refreshMethodTuple()

            // 页面曝光上报延后到视图post之后
            uiModule.rootView.post { pageMonitor.reportPageImp() }
        }
        // 如果Dialog没有打开 则刷新DialogInfo
        if(!isDialogEnabled()) {
            retainDialogManager.fetchDialogInfoAsync(null)
        }
    }


    /**
     * Refresh after a pre-pay step: the home-page fragment is dismissed, and the request carries
     * the operation state, the last confirm result's process_info (only while isDialogShowing),
     * the selected assets and the process fields, under SCENE_PRE_VERIFY.
     */
    fun reloadPage(checkConfirmParams: CJUnifyPreTradeConfirmParams?,
                                   isSilent: Boolean /*预处理 请求方式*/ = false,
                                   reloadCallback: ((Boolean) -> Unit)? = null,
                                   isFrontConfirmValue: Boolean? = null) {
        val params = checkConfirmParams
        CJLogger.i(TAG, "cJUnifyPrePayCallback:reloadPage")
        findHomePageFragment()?.dismissHomePage()
        val createModel = CJUnifyRefreshPreTradeCreateModel(
            CJUnifyRefreshPreTradeCreateReq().apply {
                operationSelected = operationManager?.isOperationSelected()
                hasOperation = operationManager?.hasOperation()
                operationId = operationManager?.getOperationId()
                operationInfo = operationManager?.getOperationInfo()
                operationChanged = operationManager?.isOperationChanged()

                tradeConfirmResp?.getUnifyCashierResult()?.process_info?.let { CJPayJsonParser.toJsonObject(it) }?.let {
                    if (isDialogShowing) {
                        processInfo = if (it.length() > 0) it.toString() else ""
                    }
                }

                // For bind_card the list is the main asset meta when combine pay, then a BANKCARD
                // entry with the new bank_card_id: a combine tuple gives [meta, {asset_type:
                // BANKCARD, asset_id: id}], a plain one only the BANKCARD entry. Otherwise it is
                // every asset meta of the method module's tuple.
                selectedAssetList = if (params?.processType == "bind_card") {
                    val tuple = if (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
                        getFrontHomePageUIModule().methodTuple
                    } else {
                        getMethodTuple()
                    }
                    val assets = JSONArray().apply {
                        if (tuple?.isCombinePay() == true) {
                            put(CJPayJsonParser.toJsonObject(tuple.assetInfo?.asset_meta_info))
                        }
                        put(JSONObject().apply {
                            put("asset_type", "BANKCARD")
                            put("asset_id", params?.processInfo?.optString("bank_card_id"))
                        })
                    }
                    assets.toString()
                } else {
                    CJPayJsonParser.toJsonArray(getMethodTuple()?.getAssetMetaInfoList()).toString()
                }

                processState = params?.processInfo?.optString("unifyPay_processState")

                targetPagePayMode = params?.processInfo?.optString("target_page_pay_mode")

                // primary_category of the main asset, null without a tuple.
                primaryCategory = getMethodTuple()?.assetInfo?.let {
                    CJUnifyPayAssetInfoUtils.getMainAssetInfo(it)?.asset_basic_show_info?.primary_category
                }

                extParams = CJUnifyPayGlobalData.getData(globalDataKey)?.adapterProxy?.getExtParams() ?: ""

            },
            isFrontConfirmValue ?: true,
            isSilent,
            CJUnifyTradeCreateScene.SCENE_PRE_VERIFY
        )


        // The callback learns whether the new pre-trade came back.
        refreshPreTradeCreateData(createModel, object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
            override fun onSuccess(resp: ICJUnifyPayTradeCreateResp?) {
                // Success only when the response says so; a null response counts as false.
                reloadCallback?.invoke(resp?.isSuccess() == true)
            }

            override fun onFailure(code: String?, message: String?) {
                reloadCallback?.invoke(false)
            }
        })
    }


    /** 创单错误弹框
     * buttonInfo 按钮信息
     * errorCode 错误码
     * dialog 弹框实例
     * btnDesc 按钮内容
     * originDialogBtnDesc 当前弹框内容btn_desc
     * processParams 上行字段参数
     * returnClickListener 点击按钮时的外部回调
     */
    /**
     * The server's button_info dialog: the Lynx dialog first, which falls back once to the native
     * one when it cannot show; the native one alone when Lynx does not take it. false when neither
     * shows a dialog.
     */
    fun handleButtonInfoWithLynxOrNativeIfNeeded(buttonInfo: CJPayButtonInfo?, params: CJUnifyPayProcessParams?): Boolean {
        // A null buttonInfo skips Lynx; handleButtonInfo then shows nothing and returns false,
        // since a null type needs no dialog.
        if (buttonInfo != null && CJButtonInfoLynxHelper.handleButtonInfo(
                activity, buttonInfo,
                CJUnifyPayHomePageWrapperV2HandledByLynx(this, buttonInfo, params),
                CJUnifyPayHomePageWrapperV2FallbackToNative(Ref.BooleanRef(), this, buttonInfo, params)
            )
        ) {
            return true
        }
        return handleButtonInfo(buttonInfo, params)
    }

    /**
     * After a pre-pay step's reload: keeps [strategy] and starts the [type] pre-verify. A password
     * step whose VM was setting the password ([isSetPwdStatus]) says so in its data ("pwd_status" "1").
     */
    fun cacheInfoAndVerify(type: UnifyPreVerifyType, isSetPwdStatus: Boolean, extra: JSONObject?, strategy: PreVerifyTypeStrategy?) {
        strategy?.let { cachedPreVerifyStrategy = it }
        val data = extra ?: JSONObject()
        if (isSetPwdStatus) data.safePut("pwd_status", "1")
        // The pre_pay source becomes lastPageId for the started step.
        startPreVerifyAndRefresh(type, "pre_pay", data)
    }

    /** The retain dialog's "pay with another method": back to the method list. */
    fun onPaymentMethodButtonClick() {
        OpenMethodListAction(this).invoke()
    }

    /** The retain dialog's "back to the cashier": the pre-verify steps close, the home page stays. */
    fun onHomeButtonClicked() {
        preVerifyManager.backToCashierHome()
    }

    /** Toasts [message], else [fallback]; nothing when both are empty. */
    fun showToast(message: String?, fallback: String?) {
        val text = message.ifNullOrEmpty(fallback.orEmpty())
        if (text.isNotEmpty()) CJPayBasicUtils.displayToast(activity, text, Toast.LENGTH_SHORT)
    }

    /**
     * Returns null when the activity is finishing or the action code is null, leaving that button
     * without a listener; otherwise a new ErrorAction wraps the code and the listener gets the
     * dialog, descriptions, URLs, exts and process params.
     */
    fun getErrorDialogClickListener(
        buttonInfo: CJPayButtonInfo?,
        errorCode: Int?,
        dialog: CJPayCommonDialog?,
        btnDesc: String?,
        originDialogBtnDesc: String?,
        returnClickListener: View.OnClickListener?,
        processParams: CJUnifyPayProcessParams?
    ): View.OnClickListener? {

        val findPwdUrl = buttonInfo?.find_pwd_url
        val jumpUrl = buttonInfo?.jump_url
        val exts = buttonInfo?.exts
        val errorDialogBtnDesc = buttonInfo?.button_desc

        if (activity.isFinishing || errorCode == null) {
            return null
        }

        val errorAction = ErrorAction(errorCode)
        return CJUnifyPayHomePageWrapperV2ErrorDialogClickListener(
            returnClickListener,
            dialog,
            errorCode,
            this,
            btnDesc,
            originDialogBtnDesc,
            findPwdUrl,
            errorAction,
            exts,
            processParams,
            jumpUrl,
            errorDialogBtnDesc
        )

    }

    /** The method list as the current state shows it: listed when expanded, hidden in the other states. */
    private fun resetMethodModule() {
        if (homepageState == UnifyPayHomepageState.EXPAND_STATE) {
            methodModule.showMethodList(CJUnifyMethodListScene.SCENE_UPDATE)
        } else {
            methodModule.hideMethodList()
        }
    }

    /**
     * What an error dialog's button falls back to (actions 7 and 10, or 9 with no new-card asset to
     * bind): the method list opens, so that the user picks another way to pay.
     */
    inner class ErrorAction(private val action: Int) : () -> Unit {
        override fun invoke() {
            CJLogger.i(TAG, "error dialog action $action falls back to the method list")
            OpenMethodListAction(this@CJUnifyPayHomePageWrapperV2).invoke()
        }
    }

    /**
     * A valid strategy is cached and shown, and the state is decided again when it differs from
     * the target or when forced with a target; an unchanged state has its JSON handled at once, a
     * changed one after the check-again step. An invalid strategy is adopted only with
     * isSyncStrategy, then applied without that step; otherwise it is ignored.
     */
    fun refreshPreVerifyStrategy(
        response: PreVerifyTypeStrategy?,
        isSyncStrategy: Boolean = false,
        targetHomePageState: UnifyPayHomepageState? = null,
        forceUpdateHomepageState: Boolean = false,
        homepageJson: JSONObject? = null
    ) {
        CJLogger.i(TAG, "refreshPreVerifyStrategy ${response}, forceUpdate $isSyncStrategy")
        val isStrategyCorrect = response?.isValid() ?: false
        if (isStrategyCorrect) {
            this.cachedPreVerifyStrategy = response
            uiModule.updatePreVerifyStrategy(response)
            val currentHomePageState = this.homepageState
            if (currentHomePageState != targetHomePageState ||
                (forceUpdateHomepageState && targetHomePageState != null)) {
                decideCurrentHomepageState(targetHomePageState, false)
                if (currentHomePageState == homepageState) { // 页面状态一致，还是原页面，直接处理Json
                    handleHomepageState(homepageJson)
                    return
                }
                checkAgainManagerLazy.value.checkAgain(
                    activity,
                    globalDataKey,
                    operationManager?.isOperationSelected() ?: false,
                    false
                ) {
                    handleHomepageState(homepageJson)
                }
            }
        } else if (isSyncStrategy) {
            this.cachedPreVerifyStrategy = response
            uiModule.updatePreVerifyStrategy(response)
            if (this.homepageState != targetHomePageState ||
                (forceUpdateHomepageState && targetHomePageState != null)) {
                decideCurrentHomepageState(targetHomePageState, false)
                handleHomepageState(homepageJson)
            }
        }
    }
}
