/*
 * Drives the unified pay cashier home page inside a host activity. It builds the UI, method list,
 * operation, top-area and pre-verify modules around the per-order data looked up by globalDataId,
 * decides which homepage state (expand, confirm, verify or front home page) to show, and routes a
 * confirm into pre-pay steps, a third-party pay start or pre-verify. Render info arrives from
 * trade-create refreshes: refreshPreTradeCreateData and handleTradeCreateResponse drop outdated
 * answers by request id, and applyRenderInfo either patches views in place on a silent reload or
 * rebuilds the pre-verify manager and decides the state again. Pay progress returns through
 * UnifyPayCallback, which toggles the blocking loading state and hands final results to
 * finishWithResult. homepageState, preVerifyStrategy2, the option storage and paramMap are shared
 * by all these paths, and onDestroy releases everything at most once.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.app.Activity
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.ifNullOrBlank
import com.android.ttcjpaysdk.base.ktextension.ifNullOrEmpty
import com.android.ttcjpaysdk.base.ktextension.isAlive
import com.android.ttcjpaysdk.base.ktextension.isNotNullOrEmpty
import com.android.ttcjpaysdk.base.ktextension.px
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.safePutAll
import com.android.ttcjpaysdk.base.service.ICJPayVerifyStackStateCallback
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys
import com.android.ttcjpaysdk.base.statusbar.CJPayImmersedStatusBarUtils
import com.android.ttcjpaysdk.base.ui.CJPayInputKeyboardHelper
import com.android.ttcjpaysdk.base.ui.CJPaySquareToast
import com.android.ttcjpaysdk.base.ui.component.CJLoading
import com.android.ttcjpaysdk.base.ui.component.CJToast
import com.android.ttcjpaysdk.base.ui.component.dialog.CJPayStdUIDialog
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.base.ui.data.CJPayTopRightBtnInfo
import com.android.ttcjpaysdk.base.ui.data.JumpInfoBean
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogBuilder
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils
import com.android.ttcjpaysdk.base.utils.CJBasicCommonUtils
import com.android.ttcjpaysdk.base.utils.CJHybridSharedStorageUtils
import com.android.ttcjpaysdk.base.utils.CJPayAnimationUtils
import com.android.ttcjpaysdk.base.utils.CJWalletCashierBtmUtils
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.integrated.counter.data.unifypay.ICJUnifyPayTradeCreateResp
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.dypay.DyPayUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.fragment.CJPayLynxGuideFragment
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
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.toPrePayResponseSlice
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
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.base.UnifyPreVerifyBaseVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPrePayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyDoubleCheckResult
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessState
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPrePayCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPrePayContext
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreProcessCode
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreTradeConfirmParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.standard.support.CJStandardAssetUtils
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
import com.bytedance.memoryx.StringBuilderCache
import com.ss.android.ugc.aweme.lite.cj_plugin.R
import java.util.HashMap
import kotlin.Lazy
import kotlin.jvm.internal.Ref
import org.json.JSONArray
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
        /**
         * Fallback value for useRoundCheckbox when reading the unify_style_opt flag throws.
         */
        private const val USE_ROUND_CHECKBOX_DEFAULT = false
        private const val TAG = "CJUnifyPayHomePageWrapper"
        const val DEFAULT_CODE = 0
        /**
         * Shows the option area of the wrapper passed in only while its pre-verify manager reports
         * pre-verify as not done; once pre-verify is done the call changes nothing.
         */
        @JvmStatic
        fun showUIModuleIfNotVerified(p: CJUnifyPayHomePageWrapper) {
            if (!p.preVerifyManager.isPreVerifyDone()) {
                p.uiModule.setOptionVisible()
            }
        }
    }

    /**
     * Adapter and host info are read once from the shared per-order data at construction. If no
     * data exists for globalDataId, both stay null and every adapterProxy?. call below is skipped.
     */
    private val adapterProxy: CJUnifyPayAdapterProxy? = CJUnifyPayGlobalData.getData(globalDataId)?.adapterProxy
    private var hostInfo: CJPayHostInfo? = CJUnifyPayGlobalData.getData(globalDataId)?.hostInfo
    /**
     * preVerifyStrategy2 is the strategy the page works with: its type, verify type, second type
     * and embedding drive the title, the top-right button and the verify start. preVerifyStrategy
     * holds the strategy resolved with a null type and is set only when a combined type was found.
     */
    private var preVerifyStrategy : PreVerifyTypeStrategy? = null
    private var preVerifyStrategy2 : PreVerifyTypeStrategy? = null
    /**
     * Set by setMonitorEnabled. On a non-silent applyRenderInfo it is passed as the refresh flag
     * to updateHomePageState and updateViewByHomePageState.
     */
    private var hasPendingState : Boolean = false
    private val fragmentManager: CJPayFragmentManager? = adapterProxy?.fragmentManager
    private val cjContext: CJContext? = adapterProxy?.cjContext
    /**
     * Computed once on first read. When false, init runs the fingerprint TOTP proofread; when
     * true, the proofread is skipped.
     */
    private val isDegradeUnifyFetchOtp = lazy { IsDegradeUnifyFetchOtp().invoke() }

    /**
     * Shared selection state for pay-and-X options, handed to the UI, method, operation, pay and
     * pre-pay modules. Its stateEvent refreshes the confirm info and tells the operation manager,
     * which is guarded because that lateinit field is only assigned later in init. It then expands
     * or collapses the method list, depending on whether the page is in the expand state.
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
     * Result code handed to adapterProxy.onPaymentFinished. onFinishPayment overwrites it with any
     * non-null code, so a null code reuses the last known one, which is 104 at first.
     */
    private var defaultResultCode = 104
    /**
     * The pay wrapper is built with this page's paramMap, the construction time from
     * SystemClock.elapsedRealtime and the adapter. It then gets the shared option storage.
     * UnifyPayCallback later writes the recommend entries into paramMap when a trade confirm
     * starts.
     */
    private val payWrapper: CJUnifyPayWrapper =
        CJUnifyPayWrapper(activity, hostInfo, fragmentManager, paramMap,
            SystemClock.elapsedRealtime(), adapterProxy)
            .apply {
                optionShowInfoStorage = this@CJUnifyPayHomePageWrapper.optionShowInfoStorage
            }
    /**
     * Title passed to startPreVerify by updatePreVerifyModuleUI. startPreVerifyAndRefresh sets it
     * to the pop source, and onPreVerifyTypeChange clears it.
     */
    private var currentTitle: String = ""

    /**
     * These ext_info switches are read once on first access, so a later render info update does
     * not change them. A missing ext_info or key reads as "0". The first two are true only for
     * "1", and newSelectChannelLogic keeps the raw string.
     */
    private val newFilterVerifyLogic = lazy {
        CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.ext_info?.optString("new_filter_verify_logic", "0") == "1"
    }
    private val newRetainTrigger = lazy {
        CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.ext_info?.optString("new_retain_trigger", "0") == "1"
    }
    private val newSelectChannelLogic = lazy {
        CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.ext_info?.optString("new_select_channel_logic", "0") ?: "0"
    }
    /**
     * Created on first use through getRetainConfig; onBackPressed reads its retain alert texts.
     */
    private val nativeRetainConfig = lazy {
        NativeRetainConfig()
    }

    /**
     * Connects the UI module to this wrapper. The getParams properties are evaluated on each read,
     * so the UI sees the live method tuple and pre-verify state, and payActions forward clicks
     * back here.
     */
    private val uiConfig = CJUnifyPayHomePageUIModule.CJUnifyPageHomePageUIConfig(CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo,
        getParams = object : CJUnifyPayHomePageUIModule.ICJUnifyGetParams {
            // curMethodTuple, thirdPayMethod and foreignCardMethod all go through getMethodTuple,
            // which returns null outside the front home page state. In the other states they read
            // as null and false, and isPwdPayMethod is asked with a null tuple.
            override val curMethodTuple: CJUnifyPayMethodTuple?
                get() = getMethodTuple()

            override val isPwdPayMethod: Boolean
                get() {
                    return prePayWrapper.isPwdPay(getMethodTuple())
                }

            override val thirdPayMethod: Boolean
                get() = getMethodTuple()?.isThirdPayment() ?: false

            // True when preVerifyStrategy2 has the manager's main type. With no strategy the
            // compared type is null, so the result is true only if the main type is null too.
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

            // Reads the tips text only from a voice-print view model of type
            // UnifyPreVerifyVoiceVM. Any other model, a missing model or a missing config value
            // gives an empty string.
            override fun getVoiceText(): String {
                val voiceVm = preVerifyManager.getViewModel(UnifyPreVerifyType.VERIFY_TYPE_VOICE_PRINT)
                return if (voiceVm is UnifyPreVerifyVoiceVM) {
                    voiceVm.getStringConfig("voice_tips_text", "") ?: ""
                } else {
                    ""
                }
            }

            // Falls back from the manager's title for the current strategy type to the pwd page
            // title of the cashier show config, then to an empty string.
            override fun getTitle(): String {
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
            // Close, confirm, top-right and panel clicks are ignored while the UI module is
            // blocking. Close is otherwise handled exactly like a hardware back press.
            override fun onCloseClick() {
                if (uiModule.isBlocking) {
                    return
                }
                onBackPressed()
            }

            // Confirm goes through updateMethodTuple with no target, so onConfirm falls back to
            // getDefaultTuple and reports from = 1.
            override fun onConfirmClick() {
                if (uiModule.isBlocking) {
                    return
                }
                updateMethodTuple(jumpMethodType = 1)
            }

            // The monitor is taken on the calling thread. When the adapter enables async
            // monitoring, the report runs on the logic pool and is not repeated on the calling
            // thread.
            override fun onTopRightBtnChange() {
                val monitor = currentPageMonitor()
                if (adapterProxy?.enableAsyncMonitor() == true) {
                    CJPool.executeLogic { monitor.reportRightButtonShow() }
                    return
                }
                monitor.reportRightButtonShow()
            }

            // The extra panel is closed before the click is reported. In the front home page state
            // with the ON_NORMAL_MODE action, the pre-trade is reloaded from the top-right source
            // and nothing else runs. Otherwise, when the strategy has a usable second type, its
            // view model gets the click first and pre-verify moves to that second type with the
            // pop source "top_right".
            override fun onTopRightBtnClick() {
                if (uiModule.isBlocking) {
                    return
                }
                uiModule.closeExtraPanel(true)
                val monitor = currentPageMonitor()
                if (adapterProxy?.enableAsyncMonitor() == true) {
                    CJPool.executeLogic { monitor.reportRightClick() }
                } else {
                    monitor.reportRightClick()
                }
                if (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
                    val actionType = CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.top_right_btn_info?.getActionType()
                    if (actionType == CJPayTopRightBtnInfo.ActionType.ON_NORMAL_MODE) {
                        reloadPreTrade(CJUnifyRefreshPreTradeCreateReq.ReloadFrom.TOP_RIGHT_BTN.getValue(), null)
                        return
                    }
                }
                if (preVerifyStrategy2?.isSecondTypeUsable() == true) {
                    preVerifyManager.getViewModel(preVerifyStrategy2?.type)?.onTopRightBtnClick()
                    startPreVerify(preVerifyStrategy2?.secondType, "top_right")
                    return
                }
                CJLogger.i(TAG, "onTopRightBtnClick isSecondTypeUsable false")
            }

            // Every text click is reported under the click_pay_x_rec event with the key and extra
            // params that the UI passes.
            override fun onTextClick(clickKey: String, event: Map<String, Any>?) {
                currentPageMonitor().reportClick("click_pay_x_rec", clickKey, event)
            }

            override fun onPanelClick(event: MotionEvent, selectView: ConstraintLayout) {
                if (uiModule.isBlocking) {
                    return
                }
                // Hand the touch to the view model of the current pre-verify type, if it handles touches
                val currentType = preVerifyManager.currentType
                if (currentType != null) {
                    val viewModel = preVerifyManager.viewModels[currentType]
                    if (viewModel is IUnifyPreVerifyTouchEvent) {
                        viewModel.onTouchEvent(event, selectView)
                    }
                }
            }

            // Unchoosing an option reselects the current method tuple in the method module before
            // the storage is cleared, while choosing stores the option type. Because
            // getMethodTuple is null outside the front home page state, the reselect only happens
            // in that state.
            override fun payAndXStateChange(optionType: String?, choose: Boolean) {
                CJLogger.d(TAG, "payAndXStateChange choose:${choose} optionType:${optionType}")
                if (!choose) {
                    getMethodTuple()?.let { methodTuple ->
                        methodModule.selectMethod(methodTuple)
                    }
                }
                optionShowInfoStorage.setChosenOptionType(if (choose) optionType else null)
            }
        }, globalDataId = globalDataId)
    /**
     * Process name of the current trade. It starts from the adapter, defaulting to an empty
     * string, and is replaced by the response process on every successful trade create.
     */
    var currentProcess: String = CJUnifyPayGlobalData.getData(globalDataId)?.adapterProxy?.getProcessName() ?: ""

    private val paymentMethodCallback =
        PaymentMethodCallback(this)
    private val preVerifyGetParams = PreVerifyGetParams(this)
    /**
     * Receives pre-verify outcomes. Verify loading is hidden first, and the pay wrapper's verify
     * data is cleared for every result except CHECK_BY_SERVER.
     */
    private val preVerifyListener : IUnifyPreVerifyListener = object : IUnifyPreVerifyListener {
        override fun onPreVerifyResult(action: PreVerifyResultAction, json: JSONObject?) {
            updateVerifyLoading(false)
            CJLogger.i(TAG, "onPreVerifyResult resultAction:${action}")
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
                // With a JSON body, a method whose real asset carries parsable regular account
                // info goes through the double-verify step first, and the server check resumes
                // only through onCheckPassed after that step. In every other case, including a
                // missing fragment manager, the check resumes at once through onResultFromVerify.
                // A null JSON body does nothing. The tuple comes from the pay wrapper's process
                // params first.
                PreVerifyResultAction.CHECK_BY_SERVER -> {
                    json?.let {
                        val onCheckPassed = ResultFromVerifyCallback(this@CJUnifyPayHomePageWrapper, json, null)
                        fragmentManager?.let {
                            val methodTuple = payWrapper.processParams?.methodTuple ?: getMethodTuple()
                            methodTuple?.getRealAssetInfo()?.let { realAssetInfo ->
                                val accountInfo = realAssetInfo.ext_info.regular_account_info
                                val info = CJUnifyPayDoubleVerifyFragment.CommonlyUsedAccountInfo.parse(accountInfo)
                                info?.let {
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
                // Passes the code field of the JSON to refreshCashier, or null when there is no
                // JSON.
                PreVerifyResultAction.REFRESH -> {
                    refreshCashier(json?.optString("code"))
                }
                else -> Unit
            }
        }

        override fun onPreVerifyAction(action: PreVerifyAction, json: JSONObject?) {
            when(action) {
                // The show flag defaults to false, so a missing body hides the loading. Showing it
                // also blocks back presses through setHomePageVisible(true), and hiding it lifts
                // the block.
                PreVerifyAction.SET_LOADING_STATUS -> {
                    val loading = json?.optBoolean("show", false) == true
                    if (loading) {
                        showUIModuleIfNotVerified(this@CJUnifyPayHomePageWrapper)
                        setHomePageVisible(true)
                    } else {
                        hideLoading()
                        setHomePageVisible(false)
                    }
                }
                // Here the visible flag defaults to true, so only an explicit false hides the
                // confirm layout. It is made INVISIBLE, keeping its space, and the root view stops
                // splitting touches across its children.
                PreVerifyAction.SET_CONFIRM_STATUS -> {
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

        // Any type change clears the pending title and offers the new strategy to
        // refreshPreVerifyStrategy with forceUpdate false. That call only acts when the strategy
        // reports it came back from the add-card page.
        override fun onPreVerifyTypeChange(type: UnifyPreVerifyType, typeStrategy: PreVerifyTypeStrategy?, json: JSONObject?) {
            currentTitle = ""
            refreshPreVerifyStrategy(typeStrategy)
        }

    }

    private val preVerifyEventReporter = PreVerifyEventReporter()
    /**
     * Dialogs requested by the pre-verify manager are shown on, and dismissed from, the home page
     * fragment's common dialog. Without that fragment, showDialog does nothing.
     */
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

        // Only the hide case is handled: the panel's current height is stored as the expected
        // height. The other arguments and the show case are ignored.
        override fun performPageHeightAnimation(
            height: Int,
            show: Boolean,
            immediately: Boolean,
            needCancel: Boolean
        ) {
            if (!show) {
                uiModule.expectHeight = uiModule.panelLayout.height
            }
        }
    }

    /**
     * Assigned in init in a fixed order. preVerifyManager is also replaced on every non-silent
     * applyRenderInfo, so a reference kept elsewhere would still point to the cancelled instance.
     */
    private lateinit var preVerifyManager: CJUnifyPreVerifyManager
    private lateinit var uiModule: CJUnifyPayHomePageUIModule
    private lateinit var methodModule: CJUnifyPayHomePageMethodModule

    private lateinit var operationManager: CJUnifyPayOperationManager
    /**
     * Same pay-and-X handling as payActions.payAndXStateChange, plus method changes forwarded to
     * the method module and clicks reported through the page monitor.
     */
    private val operationCallback = object : CJUnifyPayOperationManager.OperationCallback {
        override fun onMethodChange(methodTuple: CJUnifyPayMethodTuple?) {
            this@CJUnifyPayHomePageWrapper.methodModule.onMethodChange(methodTuple)
        }

        override fun payAndXStateChange(optionType: String?, choose: Boolean) {
            CJLogger.d(TAG, "payAndXStateChange choose:${choose} optionType:${optionType}")
            if (!choose) {
                getMethodTuple()?.let { methodTuple ->
                    this@CJUnifyPayHomePageWrapper.methodModule.selectMethod(methodTuple)
                }
            }
            optionShowInfoStorage.setChosenOptionType(if (choose) optionType else null)
        }

        override fun onClick(event: String?, clickKey: String, params: Map<String, String>?) {
            currentPageMonitor().reportClick(event, clickKey, params)
        }
    }

    private lateinit var topAreaModule: CJUnifyPayHomePageTopAreaModule
    private val topAreaCallback = object : CJUnifyPayHomePageTopAreaModule.TopAreaCallback {
        override fun onAvatarClick() {
            currentPageMonitor().reportClick("click_avatar", "点击头像区头像", emptyMap())
        }

        // Switching account resets pre-verify to the cashier home, shows the dialog loading and
        // refreshes the trade with SCENE_SWITCH_ACCOUNT. For that scene, a non-silent
        // applyRenderInfo passes true as the refresh flag of updateHomePageState.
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
     * Created on first use and needs uiModule's front container. It must therefore not be read
     * before init has assigned uiModule.
     */
    private val frontHomePageUIModule by lazy { CJUnifyPayFrontHomePageUIModule(activity,
        uiModule.frontHomePageContainer, frontHomePageAreaCallback) }

    private val checkAgainManager : Lazy<CJUnifyPayCheckAgainManager> = lazy { CJUnifyPayCheckAgainManager() }
    private val retainDialogManager by lazy { CJUnifyPayRetainDialogHelper(this) }
    private val pageMonitor by lazy { CJUnifyPayHomePageMonitor(this) }

    /**
     * Any exception while reading the unify_style_opt flag is logged and reported, and the
     * checkbox style falls back to the default.
     */
    private val useRoundCheckbox =
        try {
            CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.ext_info?.optString("unify_style_opt") == "1"
        } catch (e: Exception) {
            CJBasicCommonUtils.logException("CJUnifyPayHomePageWrapper#getUseRoundCheckbox", e)
            CJBasicCommonUtils.reportException("CJCatch", "CJUnifyPayHomePageWrapper#getUseRoundCheckbox", e)
            USE_ROUND_CHECKBOX_DEFAULT
        }

    /**
     * Filled at most once in init and unregistered from the host service in onDestroy.
     */
    private var appBackGroundListener: OnAppBackGroundListener? = null

    init {
        // The adapter's core callback routes host back presses, activity destruction, render info
        // pushes and window focus gains into this wrapper. Without an adapter none of these reach
        // it.
        if (adapterProxy != null) {
            adapterProxy.coreCallback = object : CJUnifyPayAdapterProxy.CJUnifyPayCoreCallback {
                override fun handleBackPressed(): Boolean {
                    return onBackPressed()
                }

                override fun onActivityDestroy(hostActivity: FragmentActivity) {
                    onDestroy()
                }

                override fun onRenderInfoUpdate(info: UnifyCashierRenderInfo) {
                    // Pushed render info goes through updateRenderInfo with both flags false and
                    // no extra data.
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
        // Events across the flow take their page finder, common params and business params from
        // this page through a static callback, so a page constructed later replaces the one set
        // here.
        CJUnifyPayEventUtils.paramCallback = object : CJUnifyPayEventUtils.ParamCallback {
            override fun getPageFinder(): CJPageFinder {
                return CJPageFinder().via(parentView)
            }

            override fun getCommonParams(): Map<String, Any> {
                return currentPageMonitor().getCommonEventParams()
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

        // The content container id defaults to 0 without a fragment manager. The same fallback is
        // used when the manager is rebuilt in applyRenderInfo.
        val contentResId = fragmentManager?.contentResId ?: 0
        // The modules are built in dependency order. The method module uses containers from
        // uiModule. The operation manager uses uiModule containers and reads the selected asset
        // from methodModule. The pay wrapper then receives the operation manager.
        preVerifyManager = CJUnifyPreVerifyManager(activity, contentResId, preVerifyGetParams, preVerifyListener,
            preVerifyStackStateCallback, preVerifyCommonDialog, preVerifyEventReporter)
        uiModule = CJUnifyPayHomePageUIModule(activity, parentView, uiConfig, homepageState,
            paramMap = paramMap, optionShowInfoStorage)
        methodModule = CJUnifyPayHomePageMethodModule(activity, uiModule.scrollContainer,
            uiModule.getSelectMethodView(), optionShowInfoStorage, useRoundCheckbox = useRoundCheckbox, paymentMethodCallback = paymentMethodCallback,
            currentPageState = object : CJUnifyPayMethodParams {
                // Standalone means no parent view is set in the DyPay process config for this
                // order.
                override fun isStandalone(): Boolean {
                    return DyPayUtils.getDyPayData(globalDataId)?.processConfig?.dyPayParentView == null
                }

                override fun isPanelShowing(): Boolean {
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
        payWrapper.operationManager = operationManager
        topAreaModule = CJUnifyPayHomePageTopAreaModule(activity, uiModule.topAreaContainer, CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo, topAreaCallback)
        // The initial tuple comes from the render info and the list is built with SCENE_INIT. Then
        // the homepage state and pre-verify strategy are decided before the views are switched
        // into that state.
        val methodTuple = CJUnifyPayAssetInfoUtils.getInitMethodTuple(CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo)
        val methodModuleParams = CJUnifyPayMethodModuleParams(CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo, methodTuple, CJUnifyMethodListScene.SCENE_INIT)
        methodModule.initMethodList(methodModuleParams)
        initHomepageState(null, true)
        initPreVerifyStrategy()
        uiModule.updatePreVerifyStrategy(preVerifyStrategy2)
        applyHomepageState(homepageState, true)
        // Each starting state needs its own follow-up. Expand refreshes the list, confirm
        // collapses it, verify starts pre-verify with the base_verify source and collapses the
        // list, and the front home page binds its own view to the render info.
        when(homepageState) {
            UnifyPayHomepageState.EXPAND_STATE -> {
                methodModule.refreshMethodList(methodModuleParams.scene)
            }
            UnifyPayHomepageState.CONFIRM_STATE -> {
                methodModule.collapseMethodList()
            }
            UnifyPayHomepageState.VERIFY_STATE -> {
                startPreVerify(preVerifyStrategy2?.type, "base_verify")
                methodModule.collapseMethodList()
            }
            UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                frontHomePageUIModule.bindData(CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo)
            }
        }

        refreshConfirmInfo()
        // A pay-and-X option that the render info delivers as already chosen is restored into the
        // storage.
        if (CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.pay_and_x_show_info?.choose == true) {
            optionShowInfoStorage.setChosenOptionType(CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.pay_and_x_show_info?.option_type)
        }

        // A non-empty toast message is shown 200 ms after construction and reported once as an
        // activity toast event; an empty one does neither.
        CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.toast_info?.toast_msg?.let {
            if (it.isNotEmpty()) {
                CJPool.postUIDelay(ShowInitToastRunnable(this, it), 200)
                CJUnifyPayEventUtils.onEventWithJson("wallet_cashier_change_activity_toast", JSONObject().apply {
                    safePut("title", it)
                })
            }
        }

        val cashDeskShowConf = CJUnifyPayGlobalData.getData(globalDataId)?.renderInfo?.cashdesk_show_conf
        // With the dark background enabled and a container view present, the darkness layer is
        // inflated. Its logo is shown only when the config asks for it, the layer fades in over
        // 400 ms, and the status bar leaves light mode.
        if (cashDeskShowConf?.isShowDarkBg() == true) {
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

        // Posted to the parent view, so the impression report and the adapter's shown notice run
        // on a later turn of the main loop, after construction returns.
        parentView.post {
            currentPageMonitor().reportCashierImp()
            adapterProxy?.onHomePageShown()
        }

        if (!isPreloadDisabled()) {
            getPreloadManager().preload(null)
        }
        if (!isDegradeUnifyFetchOtp.value) {
            FingerPrintTotpProofread.proofread()
        }
        // The elvis keeps a listener created earlier. Otherwise a new one is created and added to
        // the host service when that service exists.
        appBackGroundListener = appBackGroundListener ?: RegisterAppBackGroundListener().apply {
            CJServiceManager.getService(CJHostService::class.java)?.addAppBackGroundListener(this)
        }
        // Common util state for the flow is reset before the UI module is told that initialization
        // has finished.
        CJUnifyPayCommonUtils.reset()
        uiModule.onInitFinished()
    }

    /**
     * Properties declared from here on get their initial values after the init block above has
     * run, because Kotlin runs property initializers and init blocks in declaration order. init
     * therefore must not depend on them.
     */
    private val cJUnifyPrePayCallback = CJUnifyPayHomePagePrePayCallback(this)

    private val unifyPayCallback = UnifyPayCallback()


    /**
     * While true, onBackPressed consumes every back press. setHomePageVisible sets it together
     * with the loading visibility.
     */
    private var backPressBlocked = false
    /**
     * The pre-verify view model whose view currently sits in the embedded container. It is paused
     * and resumed with the host and cleared on a non-silent reload.
     */
    private var embeddedPreVerifyVM: UnifyPreVerifyBaseVM? = null
    /**
     * Time of the last accepted back press from SystemClock.elapsedRealtime, used for the
     * one-second debounce in onBackPressed.
     */
    internal var lastBackPressTime = 0L
    private var resultCode = 0

    private var hasShown = false
    private var hasClosed = false
    private var hasConfirmed = false
    private var previousProcess: String? = null
    /**
     * Last trade confirm response stored by onPayResponse. Retries, reloads and pay restarts read
     * its process info, code, message and pass-through data.
     */
    private var tradeConfirmResp: ICJUnifyPayTradeConfirmResp? = null

    // ========== Lifecycle ==========

    override fun onPause() {
        // Pause and resume reach only the embedded pre-verify view model, and resume is further
        // limited by resumePreVerifyIfNeeded.
        embeddedPreVerifyVM?.pause(null)
    }

    override fun onResume() {
        payWrapper.adapterProxy?.onResume()
        resumePreVerifyIfNeeded()
    }

    // ========== Public Methods ==========

    override fun getHomePageHeight(): Int {
        // A fixed height set on the UI module wins. Otherwise the root view's current height is
        // used, which is 0 before the first layout.
        return uiModule.fixedHeight ?: uiModule.rootView.height
    }

    // ========== UI Helper Methods ==========

    private fun reportMethodChange() {
        // The bounce flag is set from the method module's callback while the unfold list is built.
        // The session's tuple is preferred over the selected one when the business params are
        // updated.
        var needBounce = false
        var creditPriceStr: String
        var deductProcessInfo: String
        val unfoldAssetList = methodModule.buildUnfoldAssetList(
            CJUnifyPayGlobalData.dataMap[globalDataId]?.renderInfo?.asset_info
        ) { isBounce: Boolean ->
            needBounce = isBounce
        }
        // Nothing is written when this order has no business params, but the operation manager is
        // still told about the change.
        CJUnifyPayGlobalData.get(globalDataId)?.businessParams?.let { businessParams ->
            // "--.--" stands in when no amount can be shown
            deductProcessInfo = optionShowInfoStorage.getShowAmount(getCurrentMethodTuple()?.optionShowInfoList) ?: "--.--"
            creditPriceStr = optionShowInfoStorage.getCreditPayInfo(getCurrentMethodTuple()?.optionShowInfoList)
            businessParams.updateMethodParams(
                deductProcessInfo,
                creditPriceStr,
                payWrapper.sessionParams?.methodTuple ?: getCurrentMethodTuple(),
                homepageState,
                unfoldAssetList,
                needBounce
            )
        }
        operationManager?.onMethodChanged(getCurrentMethodTuple())
    }

    private fun getProcessInfo(): JSONObject {
        // An empty JSONObject stands in for missing process info, so a caller's
        // optString("process_id") reads an empty string.
        return CJUnifyPayGlobalData.get(globalDataId)?.renderInfo?.process_info ?: JSONObject()
    }

    private fun findHomePageFragment(): CJUnifyPayHomePageFragment? {
        return activity.supportFragmentManager.findFragmentById(R.id.ys) as? CJUnifyPayHomePageFragment
    }

    private fun resetPreVerifyAndUi() {
        preVerifyManager.reset()
        uiModule.resetView()
    }

    private fun refreshMethodSelection() {
        getCurrentMethodTuple()?.let { uiModule.updateSelectedMethod(it) }
    }

    private fun resumePreVerifyIfNeeded() {
        // Resumes the embedded view model only while the activity is neither destroyed nor
        // finishing, the page is in the verify state and back presses are not blocked by loading.
        if (!activity.isDestroyed && !activity.isFinishing &&
            homepageState == UnifyPayHomepageState.VERIFY_STATE && !backPressBlocked && homepageState != null
        ) {
            embeddedPreVerifyVM?.resume()
        }
    }


    /**
     * A blank app id from the render info, for example "  ", falls through to the adapter's jh
     * merchant info and then to an empty string. getMerchantId uses the same order for the
     * merchant id.
     */
    private fun getMerchantAppId(): String {
        return CJUnifyPayGlobalData.get(globalDataId)?.renderInfo?.merchant_info?.app_id
            ?.takeIf { it.isNotBlank() }
            ?: CJUnifyPayGlobalData.get(globalDataId)?.adapterProxy?.adapterModel?.commonBizModel?.jhMerchantInfo?.app_id
            ?: ""
    }

    private fun getMerchantId(): String {
        return CJUnifyPayGlobalData.get(globalDataId)?.renderInfo?.merchant_info?.merchant_id
            ?.takeIf { it.isNotBlank() }
            ?: CJUnifyPayGlobalData.get(globalDataId)?.adapterProxy?.adapterModel?.commonBizModel?.jhMerchantInfo?.merchant_id
            ?: ""
    }

    /**
     * The selection held by the method module, unlike getMethodTuple, which only returns a tuple
     * in the front home page state.
     */
    private fun getCurrentMethodTuple(): CJUnifyPayMethodTuple? {
        return methodModule.selectedMethodTuple
    }

    internal fun getFrontHomePageUIModule(): CJUnifyPayFrontHomePageUIModule = frontHomePageUIModule
    private fun getRetainConfig(): CJPayRetainConfig = nativeRetainConfig.value
    private fun checkNewRetainTrigger(): Boolean = newRetainTrigger.value
    private fun currentPageMonitor(): CJUnifyPayHomePageMonitor = pageMonitor
    private fun resolveRetainDialogManager(): CJUnifyPayRetainDialogHelper = retainDialogManager


    // 页面是否被销毁
    var isDestroyed = false

    var tradeStatus = 0

    override fun onDestroy() {
        // Runs at most once. It first closes the recommend dialog and the layout listener, then
        // releases the retain engine, the pre-verify manager, the pay result observer and the
        // adapter. It then removes this order's shared and DyPay data, tracks the exit event,
        // clears the event state and flushes queued events on the CPU pool.
        if (isDestroyed) {
            return
        }
        isDestroyed = true

        uiModule.recommendAccount.recommendDialog?.dismissSafely()
        uiModule.contentView.viewTreeObserver.removeOnGlobalLayoutListener(uiModule.globalLayoutListener)

        // 访问挽回弹窗管理器后释放挽回引擎
        retainDialogManager
        CJPayRetainEngine.getInstance().release()

        preVerifyManager.release()

        val payResultProcess = payWrapper.payResultProcess
        EventManager.unregister(payResultProcess.eventObserver)
        payWrapper.adapterProxy?.release()

        // After this removal, lookups of this globalDataId in globalDataMap find no entry.
        CJUnifyPayGlobalData.globalDataMap.remove(globalDataId)
        DyPayUtils.removeData(globalDataId)

        prePayWrapper.incomePayProcess?.dialog?.dismiss()

        appBackGroundListener?.let { listener ->
            CJServiceManager.getService(CJHostService::class.java)?.removeAppBackGroundListener(listener)
        }

        val params = JSONObject()
        params.safePut("trade_status", CJUnifyPayEventUtils.getTradeStatusDesc(tradeStatus))
        CJUnifyPayEventUtils.trackEvent("wallet_exit_cashier_process", params, false)

        CJBtmUtils.unregisterPage(uiModule.rootView)

        // The TOTP proofread state survives the exit only when isDegradeUnifyFetchOtp is true.
        // Otherwise the next flow starts from a reset state.
        if (!isDegradeUnifyFetchOtp.value) {
            FingerPrintTotpProofread.reset()
        }

        CJUnifyPayEventUtils.commonParams = null
        CJUnifyPayEventUtils.trackedIds?.clear()
        CJUnifyPayEventUtils.trackedIds = null

        CJHybridSharedStorageUtils.cacheDataMap.remove("cj_pay_cashier_track_info")

        CJPool.executeCPU({ CJUnifyPayEventUtils.flushEvents() })
    }

    // 处理返回键事件
    override fun onBackPressed(): Boolean {
        // 如果拦截返回事件，则直接返回 true
        if (backPressBlocked) {
            return true
        }

        // 返回处理中，拦截返回事件
        if (uiModule.isHandlingBackPress) {
            return true
        }

        // 页面监控记录返回事件
        val monitor = pageMonitor
        // The back click is reported on the logic pool when the adapter asks for async handling.
        // The press is then offered in turn to the double-check manager, the after-pay guide, the
        // result page, a Lynx guide fragment and the pre-verify manager, and the first one that
        // consumes it ends handling with true.
        if (adapterProxy?.needAsyncBackPress() == true) {
            CJPool.executeLogic({ monitor.reportBackClick() })
        } else {
            monitor.reportBackClick()
        }

        // 检查二次确认状态管理器是否消费了返回事件
        if (checkAgainManager.value.consumeBackEvent(fragmentManager)) {
            return true
        }

        // 检查支付结果处理进程是否消费了返回事件
        val payResultProcess = payWrapper.payResultProcess
        // For the after-pay guide and the result page, the stored result code and data are
        // delivered through the process callback, and the back press ends there.
        if (payResultProcess.afterPayGuideUtil?.isShowing() == true) {
            payResultProcess.processCallback.onResult(payResultProcess.resultCode, payResultProcess.resultData)
            return true
        }
        if (payResultProcess.resultPageHelper?.consumeBackPress() == true) {
            payResultProcess.processCallback.onResult(payResultProcess.resultCode, payResultProcess.resultData)
            return true
        }
        // A fragment tagged guideFragment of type CJPayLynxGuideFragment absorbs the back press
        // without delivering a result.
        if (payResultProcess.afterPayGuideUtil != null) {
            val guideFragment = (payResultProcess.context as? FragmentActivity)?.supportFragmentManager
                ?.findFragmentByTag("guideFragment")
            if (guideFragment is CJPayLynxGuideFragment) {
                return true
            }
        }

        if (preVerifyManager.consumeBackEvent()) {
            return true
        }

        // interceptBackPress receives the strategy's verify type, or null when no strategy is set.
        // If the top fragment is not the home page fragment, the method returns false so the host
        // handles the press.
        if (preVerifyManager.interceptBackPress(preVerifyStrategy2?.verifyType)) {
            return true
        }

        // 当前页面不是收银台首页时不处理返回事件
        if (activity.supportFragmentManager.findFragmentById(R.id.ys) !is CJUnifyPayHomePageFragment) return false

        // 如果两次返回事件间隔小于1秒，则直接返回 true
        if (SystemClock.elapsedRealtime() - lastBackPressTime < 1000) return true

        // Example: presses at 5000 ms and 5600 ms of elapsed time are 600 ms apart, so the second
        // is absorbed without moving the stamp. A press at 6100 ms is accepted and becomes the new
        // stamp.
        lastBackPressTime = SystemClock.elapsedRealtime()

        // A null state from the UI module takes the retain dialog path. A non-null state is the
        // homepage state the page returns to.
        val curHomepageState = uiModule.getCurrentHomepageState()

        // 返回处理中，拦截返回事件
        uiModule.isHandlingBackPress = true

        homePageFragment?.onStartGoBackPageLogic()

        // Each dialog text comes from the native retain config when it is non-empty, and otherwise
        // from a string resource.
        val retainConfig = getRetainConfig()
        val title = if (!retainConfig?.retain_alert_title.isNullOrEmpty()) {
            retainConfig?.retain_alert_title
        } else {
            CJResourceFetcher.getString(activity, R.string.d80)
        }

        val dismissBtnText = if (!retainConfig?.retain_alert_left_button_text.isNullOrEmpty()) {
            retainConfig?.retain_alert_left_button_text
        } else {
            CJResourceFetcher.getString(activity, R.string.d7z)
        }

        val confirmText = if (!retainConfig?.retain_alert_right_button_text.isNullOrEmpty()) {
            retainConfig?.retain_alert_right_button_text
        } else {
            CJResourceFetcher.getString(activity, R.string.d81)
        }
        // A null retain result, for example when the dialog was already shown before, closes
        // through closeByFallbackRetainDialog with 104. False shows the native fallback dialog on
        // the UI thread, and true does nothing here. isHandlingBackPress is cleared in every case.
        if (curHomepageState == null) {
            tryCloseWithKeepDialog { retainResult ->
                uiModule.isHandlingBackPress = false
                when (retainResult) {
                    null -> {
                        CJLogger.w(TAG, "挽回弹窗启动失败，退出收银台")
                        closeByFallbackRetainDialog(104, null)
                    }

                    false -> {
                        CJLogger.w(TAG, "挽回弹窗启动失败，展示兜底native弹窗")
                        CJPool.runOnUIThread { showFallbackRetainDialog(title, dismissBtnText, confirmText) }
                    }
                }
            }
        } else {
            // With the new retain trigger on, leaving a non-expand page for the expand state first
            // restores the UI state manager to the current homepageState and asks the retain
            // dialog. A null result then goes back anyway, and false shows the native dialog with
            // the target state. Without the trigger, the page steps back at once.
            if (newRetainTrigger.value
                // 如果有上一个界面，且不是展开态
                && homepageState != UnifyPayHomepageState.EXPAND_STATE
                && curHomepageState == UnifyPayHomepageState.EXPAND_STATE
            ) {
                val previousState = homepageState!!
                uiModule.homepageStateManager?.updateState(previousState)
                tryCloseWithKeepDialog { retainResult ->
                    uiModule.isHandlingBackPress = false
                    when (retainResult) {
                        null -> {
                            CJLogger.w(TAG, "如果有上一个界面，且不是展开态，挽回弹窗启动失败，返回到上一页")

                            updateHomepageState(curHomepageState, false)
                            dispatchHomepageState(null)
                        }

                        false -> {
                            CJLogger.w(
                                TAG,
                                "如果有上一个界面，且不是展开态，挽回弹窗启动失败，展示兜底native弹窗"
                            )
                            CJPool.runOnUIThread {
                                showFallbackRetainDialog(
                                    curHomepageState,
                                    title,
                                    dismissBtnText,
                                    confirmText
                                )
                            }
                        }
                    }
                }
            } else {
                uiModule.isHandlingBackPress = false
                updateHomepageState(curHomepageState, false)
                dispatchHomepageState(null)
            }
        }
        // Every path past the fragment check consumes the back press.
        return true
    }


    val extraParams: HashMap<String, String> = HashMap()

    fun initEventParams() {
        // Fills this order's business params: trade and process ids, merchant and app ids (also
        // pushed to the callback center when non-empty), user and fe metric fields, asset lists
        // from the render info's sub assets, and adapter tags. It then calls notifyStateChanged.
        CJUnifyPayGlobalData.findById(globalDataId)?.businessParams?.apply {
            tradeNo = adapterProxy?.tradeInfo()?.tradeNo
            val processInfo = buildProcessInfo()
            processId = processInfo.optString("process_id", "")
            merchantId = CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.merchant_info?.merchant_id
            jhMerchantId = adapterProxy?.adapterModel?.commonBizModel?.jhMerchantInfo?.merchant_id
            cashierMerchantId = CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.merchant_info?.merchant_id
            appId = CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.merchant_info?.app_id
            val currentMerchantId = merchantId
            if (currentMerchantId.isNotNullOrEmpty() && currentMerchantId != null) {
                CJPayCallBackCenter.getInstance().setMerchantId(currentMerchantId)
            }
            val currentAppId = appId
            if (currentAppId.isNotNullOrEmpty() && currentAppId != null) {
                CJPayCallBackCenter.getInstance().setAppId(currentAppId)
            }
            zeroFlag = "0"
            isBankcard = adapterProxy?.adapterModel?.commonBizModel?.feMetrics?.optString("is_bankcard")
            isBalAvailable = adapterProxy?.adapterModel?.commonBizModel?.feMetrics?.optString("is_balavailable")
            authStatus = CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.user_info?.auth_status
            // Only an explicit true is_new_user gives "1"; false or a missing value gives "0".
            isNewUser = if (CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.user_info?.is_new_user == true) "1" else "0"
            userOpenFxhFlag = adapterProxy?.adapterModel?.commonBizModel?.feMetrics?.optString("user_open_fxh_flag")
            fillFeMetrics(adapterProxy?.adapterModel?.commonBizModel?.feMetrics)
            // The same joined sub asset list is stored as both assetInfo and subAssetInfo.
            // disabledAssetInfo joins only the entries whose isEnable is false.
            val assetListStr = CJUnifyPayBusinessParams.joinAssetInfo(CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.asset_info?.sub_asset_info_list)
            assetInfo = assetListStr
            subAssetInfo = assetListStr
            disabledAssetInfo = CJUnifyPayBusinessParams.joinAssetInfo(CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.asset_info?.sub_asset_info_list?.filter { !it.isEnable() })
            val assetDetailArray = JSONArray()
            // One JSON entry per sub asset. The sub pay text is the choice text when the asset is
            // chosen and the guide text otherwise, and the asset's track_data is parsed and added
            // to the entry.
            CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.asset_info?.sub_asset_info_list?.forEach { item ->
                assetDetailArray.put(JSONObject().apply {
                    put("show_name", item.asset_basic_show_info.title)
                    put("pay_type", item.asset_meta_info.asset_type)
                    put("support", item.isEnable())
                    put("unsupported_reason", item.asset_basic_show_info.sub_title)
                    put("action", item.asset_extension_show_info.jump_info.action)
                    put("bank_code", item.ext_info.bank_code)
                    put("bank_name", item.ext_info.bank_name)
                    put("card_type", item.ext_info.card_type)
                    safePutAll(item.ext_info.track_data.orEmpty().safeCreate())
                    put("sub_title", item.getSubTitle())
                    put("sub_pay_text", if (item.asset_basic_show_info.choose) item.asset_extension_show_info.select_page_show_info.select_page_guide_choice_text else item.asset_extension_show_info.select_page_show_info.select_page_guide_text)
                    safePut("show_asset_extra_text", optionShowInfoStorage.buildExtraText(item.asset_extension_show_info.option_show_info_list) ?: "")
                    safePutAll((item.ext_info.track_data ?: "{}").safeCreate())
                })
            }
            this.assetDetailArray = assetDetailArray
            // Method names are the asset types of the shown asset meta list joined with "+"; for
            // example, types A and B give "A+B", and a null type adds an empty part.
            methodNames = getCurrentMethodTuple()?.assetMetaInfoListShow?.joinToString(separator = "+", transform = { it.asset_type.orEmpty() })
            adapterTag = adapterProxy?.adapterTag()
            adapterPosition = if (adapterProxy?.isOuterSource() == true) {
                "outer"
            } else {
                "inner"
            }
            // Evaluated lazily so events report the state at the time they are sent.
            tradeStateProvider = {
                when (homepageState) {
                    UnifyPayHomepageState.EXPAND_STATE -> "expand"
                    UnifyPayHomepageState.CONFIRM_STATE -> "confirm"
                    UnifyPayHomepageState.VERIFY_STATE -> "verify"
                    UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> "front_home_page"
                }
            }
            collectedExt = CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.collected_asset_ext_map
            invokeType = hostInfo?.invokeType.orEmpty()
            hostUserId = CJEnv.getHostUserId()
            userId = CJUnifyPayGlobalData.findById(globalDataId)?.renderInfo?.user_info?.uid.orEmpty()
            CJUnifyPayEventUtils.reportEvent(
                "wallet_rd_detect_unused_source",
                JSONObject().apply {
                    put("value", "unify_cashier_old_wrapper")
                }
            )
            notifyStateChanged()
        }
    }

    fun getMethodTuple(p: CJUnifyPayProcessParams? = null): CJUnifyPayMethodTuple? {
        // Returns a tuple only in the front home page state: the one carried by the given process
        // params if there is one, else the front page module's tuple. Every other state returns
        // null, whatever is selected in the method list.
        return if (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
            p?.methodTuple ?: getFrontHomePageUIModule().methodTuple
        } else {
            null
        }
    }

    fun setMonitorEnabled(enabled: Boolean) {
        // hasPendingState mirrors the flag, and turning it off also clears the page monitor's
        // error code and message.
        hasPendingState = enabled
        if (!enabled) {
            pageMonitor.errorCode = null
            pageMonitor.errorMessage = null
        }
    }

    fun setHomePageVisible(visible: Boolean) {
        // Visible also means busy: while shown, backPressBlocked makes onBackPressed consume every
        // press. Hiding switches the UI module to display state 2 and lifts the block.
        backPressBlocked = visible
        if (visible) {
            uiModule.setVisible()
        } else {
            uiModule.setDisplayState(2)
        }
    }

    var paymentMethodsResp: ICJUnifyPayTradeConfirmResp? = null

    fun tryCloseWithKeepDialog(isShowDialog: (Boolean?) -> Unit) {
        // Reports the outcome through isShowDialog: null at once when the retain engine has
        // already shown a dialog for this fatigue key, false when expand dialog info cannot be
        // fetched, otherwise whatever showRetainDialog reports. pageMonitor.showDialog runs before
        // the dialog itself.
        val fatigue = retainDialogManager.retainKey()
        CJLogger.i(TAG, StringBuilderCache.release(StringBuilderCache.get().append("tryCloseWithKeepDialog:").append(fatigue)))
        if (CJPayRetainEngine.getInstance().hasShownRetainDialog(fatigue)) {
            CJLogger.w(TAG, "已经展示过挽留弹窗")
            isShowDialog.invoke(null)
            return
        }

        // The page monitor shows its dialog on the logic pool when the adapter asks for it
        if (adapterProxy?.shouldRunOnLogicPool() == true) {
            CJPool.executeLogic { pageMonitor.showDialog() }
        } else {
            pageMonitor.showDialog()
        }

        // With the expand retain dialog enabled, the dialog info is fetched first, and the dialog
        // is shown only when that fetch succeeds.
        if (isExpandRetainDlgEnabled()) {
            retainDialogManager.fetchDialogInfoIfNeeded {
                if (it) {
                    retainDialogManager.showRetainDialog(fatigue, isShowDialog)
                } else {
                    isShowDialog.invoke(false)
                }
            }
        } else {
            retainDialogManager.showRetainDialog(fatigue, isShowDialog)
        }
    }

    fun updatePreVerifyModuleUI(event: JSONObject?) {
        CJLogger.i(TAG, "updatePreVerifyModuleUI: ${preVerifyStrategy2?.preVerifyType ?: ""}")
        // Only embedded strategies are handled; for any other strategy, or none, this method only
        // logs.
        preVerifyStrategy2?.let { strategy2 ->
            // Embedded pre-verify
            if (strategy2.isEmbedded()) {
                preVerifyManager.getPreVerifyVM(strategy2.preVerifyType)?.let { headPreVerifyVM ->
                    // The embedded component is not the expected one: switch to it
                    if (headPreVerifyVM.getPreVerifyType() != embeddedPreVerifyVM?.getPreVerifyType()) {
                        // The old model is told the current state, and pre-verify is started only
                        // if the manager currently runs another type. The new model's view
                        // replaces the container content only when it has a view, and the new
                        // model becomes embeddedPreVerifyVM in either case.
                        CJLogger.i(TAG, "current embedded component unexpected, startPreVerify: $strategy2")
                        embeddedPreVerifyVM?.onHomepageStateChanged(homepageState)

                        if (strategy2.preVerifyType != preVerifyManager.currentPreVerifyType) {
                            CJLogger.i(TAG, "updatePreVerifyModuleUI did startPreVerify")
                            preVerifyManager.startPreVerify(
                                strategy2.preVerifyType,
                                currentTitle,
                                event
                            )
                        }
                        val headPreVerifyView = headPreVerifyVM.getContentView()
                        if (headPreVerifyView != null) {
                            uiModule.preVerifyContainer.removeAllViews()
                            uiModule.preVerifyContainer.addView(headPreVerifyView)
                        }
                        embeddedPreVerifyVM = headPreVerifyVM
                    }
                }
                // The same pre-verify is already running: restart it with the new params
                if (strategy2.preVerifyType == preVerifyManager.currentPreVerifyType && event != null) {
                    CJLogger.i(TAG, "force updatePreVerifyModuleUI did startPreVerify")
                    preVerifyManager.startPreVerify(
                        strategy2.preVerifyType,
                        currentTitle,
                        event
                    )
                }
                // Whatever happened above, the current embedded model, possibly unchanged,
                // refreshes its UI.
                embeddedPreVerifyVM?.refreshUI()
            }
        }
    }

    fun dispatchHomepageState(event: JSONObject?) {
        // Applies homepageState to the modules and clears the method module's selected flag for
        // each non-front state. Expand and confirm update the state, show the expanded or
        // collapsed list and tell the embedded model. Verify refreshes the embedded pre-verify
        // with the event before updating the state. The front home page state does nothing here.
        when (homepageState) {
            UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {}
            UnifyPayHomepageState.EXPAND_STATE -> {
                methodModule.isSelected = false
                updateHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
                methodModule.showExpandState(null)
                embeddedPreVerifyVM?.onHomepageStateChanged(UnifyPayHomepageState.EXPAND_STATE)
            }
            UnifyPayHomepageState.CONFIRM_STATE -> {
                methodModule.isSelected = false
                updateHomepageState(UnifyPayHomepageState.CONFIRM_STATE, false)
                methodModule.showCollapsedState()
                embeddedPreVerifyVM?.onHomepageStateChanged(UnifyPayHomepageState.CONFIRM_STATE)
            }
            UnifyPayHomepageState.VERIFY_STATE -> {
                methodModule.isSelected = false
                updatePreVerifyModuleUI(event)
                updateHomepageState(UnifyPayHomepageState.VERIFY_STATE, false)
                methodModule.showCollapsedState()
            }
        }
    }

    fun processButtonInfo(errorCode: String?) {
        // A null code does nothing. CD000411, CD000410, CA5002 and CD005028 toast the last payment
        // response's message, or an empty one if it is missing. CA5001 and a CD005008 without a
        // usable button show the generic error toast, and any other code does nothing.
        errorCode ?: return
        when (errorCode) {
            "CD000411",
            "CD000410",
            "CA5002",
            "CD005028" -> {
                val msg = paymentMethodsResp?.unifyCashierResult?.msg ?: ""
                CJToast.show(activity, msg = msg)
            }
            "CD005008" -> { // 页面内弹窗
                val buttonInfo = paymentMethodsResp?.unifyCashierResult?.button_info
                // The in-page dialog needs a shown single-button info with a non-blank page
                // description. The event title falls back from main_title to page_desc and the
                // button text to the platform OK string, and both show and click are tracked with
                // the button's track_exts added.
                if (buttonInfo != null && buttonInfo.page_desc?.isNotBlank() == true && buttonInfo.isShow && buttonInfo.button_type == CJPayButtonInfo.ButtonType.SINGLE_BUTTON.type) {
                    val eventData = JSONObject()
                    safePut(eventData, "button_type", buttonInfo.button_type)
                    safePut(eventData, "title", buttonInfo.main_title.ifEmpty { buttonInfo.page_desc })

                    val trackExts = buttonInfo.track_exts
                    if (!trackExts.isNullOrBlank()) {
                        safePutAll(eventData, safeCreate(trackExts))
                    }

                    val builder = CJPayStdUIDialog.Builder(activity)
                    builder.setTitle(buttonInfo.page_desc)
                    builder.setOp(ifNullOrBlank(buttonInfo.button_desc) {
                        activity.getString(android.R.string.ok)
                    }, null, View.OnClickListener {
                        CJUnifyPayEventUtils.onEvent("wallet_alert_ck", eventData)
                    })
                    builder.build().show()
                    CJUnifyPayEventUtils.onEvent("wallet_alert_pop_imp", eventData)
                } else {
                    // 兜底
                    CJToast.show(
                        activity,
                        msg = CJResourceFetcher.getString(1174930621, activity),
                        toastType = CJPaySquareToast.SquareToastType.ERROR.value
                    )
                }
            }
            "CA5001" -> {
                CJToast.show(
                    activity,
                    msg = CJResourceFetcher.getString(1174930621, activity),
                    toastType = CJPaySquareToast.SquareToastType.ERROR.value
                )
            }
            else -> {}
        }
    }


    fun switchHomepageState(homepageState: UnifyPayHomepageState, isSwitchPayPage: Boolean = true) {
        // Switches the UI and tells the operation manager; the homepageState field itself is not
        // changed here.
        uiModule.switchHomepageState(homepageState, isSwitchPayPage)
        operationManager?.onHomepageStateChanged(homepageState)
    }

    fun switchPage(sourceId: String, toast: String) {
        // Refreshes with the normal pay mode and SCENE_FRONT_HOME_PAGE_SWITCH, the scene for which
        // a non-silent applyRenderInfo moves to the expand state. The toast shows only on success
        // and only when non-empty, and a failure does nothing here.
        uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG)

        val request = CJUnifyRefreshPreTradeCreateReq().apply {
            this.sourceId = sourceId
            targetPagePayMode = CJUnifyRefreshPreTradeCreateReq.TargetPagePayMode.NORMAL_PAY_MODE.getValue()
        }
        refreshPreTradeCreateData(CJUnifyRefreshPreTradeCreateModel(request, false, false, CJUnifyTradeCreateScene.SCENE_FRONT_HOME_PAGE_SWITCH), object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
            override fun onSuccess(resp: ICJUnifyPayTradeCreateResp?) {
                if (toast.isNotNullOrEmpty()) {
                    CJToast.showToast(activity, toast)
                }
            }

            override fun onFailure(code: String?, msg: String?) {}
        })
    }

    fun buildEventParams(popContentStyle: Int?, buttonName: String?): JSONObject {
        // Style 35 is reported as a fixed text instead of the number; any other style, null
        // included, is passed on unchanged. The common params are appended to the result.
        return JSONObject().apply {
            safePut(
                "pop_content_style",
                if (popContentStyle == 35) "\u94f6\u884c\u5361\u8eab\u4efd\u8bc1\u8fc7\u671f" else popContentStyle
            )
            safePut("button_name", buttonName)
        }.let {
            CJUnifyPayEventUtils.appendCommonParams(it)
        }
    }

    fun handleButtonInfo(buttonInfo: CJPayButtonInfo?, processParams: CJUnifyPayProcessParams): Boolean {
        val buttonType = buttonInfo?.button_type
        val fragment = getHomePageFragment()

        CJLogger.i(TAG, "handleButtonInfo buttonType:$buttonType fragment:${fragment?.fragmentName ?: "null"}")

        // Handles only button types "2", "3", "7", "9" and "10", and only while the home page
        // fragment exists. For example, type "1" or a missing fragment returns false to the caller
        // without showing anything.
        if (fragment != null) {
            val buttonTypeArray = arrayOf("2", "3", "7", "9", "10")
            val isHandled = buttonTypeArray.contains(buttonType)

            if (isHandled) {
                val onErrorDialogBtnClick = View.OnClickListener {
                    fragment.errorDialog?.dismiss()
                }
                // Each of the left, right and single buttons gets a listener that runs the shared
                // dismiss and then may finish the page. The dialog width is 300, the gradient
                // background follows the AB value "1", and the dismiss event carries the button
                // action as its pop style.
                val dialogBuilder = CJPayDialogUtils.getDefaultBuilder(activity).apply {
                    setLeftBtnListener(getErrorDialogClickListener(buttonInfo, buttonInfo?.left_button_action, fragment.errorDialog, getButtonScene(), getButtonSource(), onErrorDialogBtnClick, processParams))
                    setRightBtnListener(getErrorDialogClickListener(buttonInfo, buttonInfo?.right_button_action, fragment.errorDialog, getButtonScene(), getButtonSource(), onErrorDialogBtnClick, processParams))
                    setSingleBtnListener(getErrorDialogClickListener(buttonInfo, buttonInfo?.action, fragment.errorDialog, getButtonScene(), getButtonSource(), onErrorDialogBtnClick, processParams))
                    setCloseBtnListener(View.OnClickListener {
                        fragment.errorDialog?.dismiss()
                    })
                    setWidth(300)
                    setDialogListener(object : CJPayDialogBuilder.CJPayDialogListener {
                        override fun onShow(dialog: CJPayCommonDialog) {
                            CJWalletCashierBtmUtils.reportDialogShow(null, activity, "a24331.b60659.c83979.d0")
                        }

                        override fun onDismiss(dialog: CJPayCommonDialog) {
                            val eventParams = buildEventParams(buttonInfo?.action, null)
                            CJWalletCashierBtmUtils.reportDialogDismiss(null, activity, "a24331.b60659.c83979.d0", eventParams)
                        }
                    })
                    setButtonInfo(buttonInfo)
                    setGradientBackground(CJPayABExperimentKeys.GRADIENT_DIALOG_BACKGROUND.value(true) == "1")
                }
                fragment.showErrorDialog(dialogBuilder)
            }
            return isHandled
        } else {
            return false
        }
    }

    /**
     * Incremented for each refresh sent by refreshPreTradeCreateData, whose callbacks drop answers
     * whose id no longer matches. handleTradeCreateResponse drops ids below it.
     */
    @JvmField
    var refreshRequestId: Int = 0

    /**
     * Set by retryWithErrorCode. When true, reloadPage copies the last confirm response's process
     * info into its request.
     */
    @JvmField
    var shouldAttachProcessInfo: Boolean = false

    fun retryWithErrorCode(errorCode: String) {
        // Enabling the monitor makes hasPendingState true for the next non-silent reload. Process
        // info is attached to later reloads, and the error code and hint sub status are recorded
        // before pre-verify is reset.
        setMonitorEnabled(true)
        shouldAttachProcessInfo = true
        this.pageMonitor.errorCode = errorCode
        this.pageMonitor.subStatusMsg = tradeConfirmResp?.getUnifyCashierResult()?.hint_info?.sub_status_msg ?: ""
        preVerifyManager.reset()
        // The request carries the operation manager's current selection, the last confirm result's
        // process info, code and message, and the adapter's biz content. Empty process info
        // becomes an empty string.
        val request = CJUnifyRefreshPreTradeCreateReq().apply {
            selectedOperationId = operationManager?.getSelectedOperationId()
            isOperationChecked = operationManager?.isOperationChecked()
            selectedOperationInfo = operationManager?.getSelectedOperationInfo()
            operationExtra = operationManager?.getOperationExtra()
            isOperationManuallyChanged = operationManager?.isOperationManuallyChanged()
            this@CJUnifyPayHomePageWrapper.tradeConfirmResp?.getUnifyCashierResult()?.process_info?.let {
                processInfo = if (it.length() > 0) it.toString() else ""
            }
            confirmCode = this@CJUnifyPayHomePageWrapper.tradeConfirmResp?.getUnifyCashierResult()?.code ?: ""
            confirmMsg = this@CJUnifyPayHomePageWrapper.tradeConfirmResp?.getUnifyCashierResult()?.msg ?: ""
            bizContent = CJUnifyPayGlobalData.get(globalDataId)?.adapterProxy?.getBizContent() ?: ""
        }
        val isFrontHomePageShown = homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE &&
            getFrontHomePageUIModule().canShowFrontHomePage(CJUnifyPayGlobalData.get(globalDataId)?.renderInfo)
        // Reading uiModule fails fast when it has not been initialized yet
        val isUILoading = uiModule.run { CJLoading.getInstance().isLoading() == true }
        // The options are shown only when no loading is running and the front home page is not
        // shown.
        if (!isUILoading && !isFrontHomePageShown) {
            showUIModuleIfNotVerified(this@CJUnifyPayHomePageWrapper)
        }
        val model = CJUnifyRefreshPreTradeCreateModel(
            request,
            false,
            false,
            CJUnifyTradeCreateScene.SCENE_PAY_AGAIN
        )
        // Success and failure both end in processButtonInfo with the original code. For example,
        // CA5001 shows the generic error toast once the refresh answers, as long as it is still
        // the latest request.
        refreshPreTradeCreateData(model, callback = object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
            override fun onSuccess(resp: ICJUnifyPayTradeCreateResp?) {
                processButtonInfo(errorCode)
            }

            override fun onFailure(code: String?, msg: String?) {
                processButtonInfo(errorCode)
            }
        })
    }

    fun refreshPreTradeCreateData(model: CJUnifyRefreshPreTradeCreateModel, callback: CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback) {
        // Example: two refreshes get ids 1 and 2; when the answer for 1 arrives, 1 differs from 2,
        // so it is dropped and the caller's callback never runs for it. The process id is empty
        // when the render info has none, and the refresh event is sent right after the request,
        // before any answer.
        val requestId = ++refreshRequestId
        val processId = getProcessInfo().optString("process_id")
        model.request.processId = processId
        adapterProxy?.refreshPreTradeCreate(model.request, object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
            override fun onSuccess(resp: ICJUnifyPayTradeCreateResp?) {
                // Ignore responses of outdated requests
                if (requestId != refreshRequestId) {
                    return
                }
                callback.onSuccess(resp)
            }

            override fun onFailure(code: String?, msg: String?) {
                if (requestId != refreshRequestId) {
                    return
                }
                callback.onFailure(code, msg)
            }
        })

        val params = JSONObject().apply {
            safePut("refresh_request_reason", model.scene?.getSceneName() ?: "")
        }
        CJUnifyPayEventUtils.onEvent("wallet_cashier_client_refresh_request", params)
    }

    fun onFinishPayment(resultCode: Int?, callbackInfo: Map<String, String>?) {
        CJLogger.i(TAG, "onFinishPayment code:$resultCode, callbackInfo:$callbackInfo")
        resultCode?.let {
            defaultResultCode = it
        }
        // Example: with no callbackInfo and an empty primary category, the map holds
        // tt_cj_pay_payment_method as an empty string. With callbackInfo, the map is copied and
        // the category is added only when non-empty.
        val resultMap: MutableMap<String, String> = mutableMapOf()
        val assetInfo = getCurrentMethodTuple()?.assetInfo
        val primaryCategory = assetInfo?.asset_basic_show_info?.primary_category ?: ""
        if (callbackInfo != null) {
            resultMap.putAll(callbackInfo)
            if (!TextUtils.isEmpty(primaryCategory)) {
                resultMap["tt_cj_pay_payment_method"] = primaryCategory
            }
        } else if (!TextUtils.isEmpty(primaryCategory)) {
            resultMap["tt_cj_pay_payment_method"] = primaryCategory
        } else {
            resultMap["tt_cj_pay_payment_method"] = ""
        }
        // With SMS verify, the system keyboard is hidden first and the adapter is notified 100 ms
        // later on the UI thread; otherwise it is notified at once. Both paths use
        // defaultResultCode.
        if (preVerifyStrategy2?.verifyType == UnifyPreVerifyType.VERIFY_TYPE_SMS) {
            CJPayInputKeyboardHelper.hideSystemKeyboard(activity)
            CJPool.postUIDelay(object : Runnable {
                override fun run() {
                    adapterProxy?.onPaymentFinished(defaultResultCode, resultMap)
                }
            }, 100L)
        } else {
            adapterProxy?.onPaymentFinished(defaultResultCode, resultMap)
        }
    }


    /**
     * 根据传入的状态或收银台下发的展示配置，决定收银台当前展示的首页。
     * @param state 指定的首页状态
     * @param informationRefreshStatus 是否按下发的展示配置决定首页
     */
    fun decideCurrentHomepageState(state: UnifyPayHomepageState?, informationRefreshStatus: Boolean) {
        // An explicit confirm, expand or front state is taken as given. VERIFY_STATE or null falls
        // through to the rules below.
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

        // Strategies are resolved only when none is set yet, and the one resolved with a null type
        // only when the manager finds a type.
        if (preVerifyStrategy2 == null) {
            val preVerifyType = preVerifyManager.getPreVerifyType(null)
            preVerifyStrategy = preVerifyType?.let {
                preVerifyManager.resolveStrategy(null)
            }
            preVerifyStrategy2 = preVerifyManager.resolveStrategy(preVerifyType)
        }
        // With informationRefreshStatus, the show config decides in this order: confirm homepage,
        // then front homepage, then an initial style equal to the expand type.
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
        // Otherwise the selected method decides: a pre-pay method or a third-party payment gives
        // CONFIRM_STATE, a strategy that needs verify gives VERIFY_STATE, and everything else
        // gives CONFIRM_STATE. Example: no refresh flag, a plain method and a strategy that needs
        // verify give VERIFY_STATE.
        homepageState = when {
            prePayWrapper.isPrePayMethod(getCurrentMethodTuple()) -> {
                UnifyPayHomepageState.CONFIRM_STATE
            }
            getCurrentMethodTuple()?.isThirdPayment() == true -> {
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
        // A null result does nothing. When session params exist in the pay wrapper, they take
        // priority over the current tuple, the current process and the global render and host
        // info.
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
            val methodTuple = sessionParams?.checkCounterResp ?: getCurrentMethodTuple()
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
        // The pop source also becomes the title used when the embedded pre-verify starts later.
        currentTitle = popSource.orEmpty()

        var preVerifyTypeStrategy =
            preVerifyType?.let { preVerifyManager.createStrategy(it) }

        // 预验证流程：无需二次确认时直接执行，否则在二次确认后执行
        val flow = {
            onPreVerifyFlow(preVerifyTypeStrategy, resultCodeIgnore, popSource)
        }
        when {
            // A strategy that needs verify runs the flow at once. A null strategy, or one that
            // does not need verify, goes through checkAgain, which receives whether operations
            // exist and runs the flow as its callback.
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
        // The loading style depends on the state: ACTIVE_AND_PAY in the front home page uses the
        // custom panel, ADD_PWD uses the default style, and every other state uses the dialog.
        // Bind card is flagged from the state or from a bind_card pay type.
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

        // For bind card, non-empty cvv and foreign_card_pay_ext values from the confirm params are
        // copied into the result before the pay process starts.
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

        val checkDownGradeMethod = getCurrentMethodTuple()
        // Card pay exts are passed only for bind card, and the direct bank code and its
        // jh_confirm_exts only for the direct_bank pay type. The pay link falls back from the
        // session to the adapter and then to an empty string.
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


    /**
     * Routes the confirmed pay method to the pre-pay, third-party payment or pre-verify flow.
     */
    fun onConfirm(selectMethod: CJUnifyPayMethodTuple?, oldSelectMethod: CJUnifyPayMethodTuple?, from: Int) {
        // A null selection falls back to getDefaultTuple. The confirm click is reported before the
        // pay wrapper is reset and the UI refreshed, and a tuple that is still null stops there.
        val tuple = selectMethod ?: getDefaultTuple()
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
        tuple ?: return
        // Pre-pay path: after the check-again step, loading is started with 4000L, and the pre-pay
        // wrapper gets its callback, params and option storage. The action of the asset's jump
        // info then picks the process and sets its processState.
        if (prePayWrapper.needPrePay(tuple)) {
            val checkAgain = checkAgainManager.value
            val showLoading = operationManager?.needShowLoading() ?: false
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
                prePayWrapper.prePayCallback = callback
                prePayWrapper.prePayParams = prePayParams
                prePayWrapper.optionShowInfoStorage = optionShowInfoStorage
                CJPayCallBackCenter.getInstance().cjContext.addEventBizTag("asset_std")
                val prePayAsset = prePayParams.currentSelectedMethod?.realAssetInfo ?: prePayParams.selectAsset
                val action = if (prePayParams.currentSelectedMethod != null) {
                    prePayAsset?.asset_extension_show_info?.jump_info?.action
                } else {
                    CJStandardAssetUtils.getJumpInfo(prePayWrapper.prePayParams?.selectAsset)?.action
                }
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
                        // An unknown action reports FAILED_TO_EXPAND with a resource string
                        // through the pre-pay callback and leaves processState as it was.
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
            // A third-party method that needs the switch interaction, picked in the expand state,
            // only moves the page to CONFIRM_STATE and switches the selection. Otherwise pay
            // starts at once, with the dual color ball loading shown and the monitor disabled.
            if (tuple.needSwitchThirdPaymentInteraction() && homepageState == UnifyPayHomepageState.EXPAND_STATE) {
                setHomepageState(UnifyPayHomepageState.CONFIRM_STATE, false)
                dispatchHomepageState(null)
                methodModule.switchSelectMethod(oldSelectMethod, tuple, false, null)
            } else {
                uiModule.showHomepageLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DUAL_COLOR_BALL)
                setMonitorEnabled(false)
                val paymentChannelInfoJson = JSONObject().apply {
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
                val proxy = CJUnifyPayGlobalData.getOptUnifyPayGlobalData(globalDataId)?.adapterProxy
                val renderInfo = CJUnifyPayGlobalData.getOptUnifyPayGlobalData(globalDataId)?.renderInfo
                val hostInfo = CJUnifyPayGlobalData.getOptUnifyPayGlobalData(globalDataId)?.hostInfo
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
            // Other methods start pre-verify with the strategy's type in the front, expand and
            // confirm states, and the expand state first resolves the strategies if none is set.
            // The verify state does nothing.
            when (homepageState) {
                UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                    startPreVerify(preVerifyStrategy2?.preVerifyType)
                }
                UnifyPayHomepageState.EXPAND_STATE -> {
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


    fun updateMethodTuple(
        target: CJUnifyPayMethodTuple? = null,
        jumpMethodType: Int
    ) {
        onConfirm(target, null, jumpMethodType)
    }

    fun startPreVerifyWithScene(preVerifyType: UnifyPreVerifyType?, scene: String = "") {
        startPreVerify(preVerifyType, scene, null)
    }

    fun handleTradeCreateResponse(
        response: ICJUnifyPayTradeCreateResp?,
        updateInfo: CJUnifyRefreshPreTradeCreateModel,
        requestId: Int,
        isNetworkError: Boolean
    ) {
        // The check is lower-than, so an answer carrying the latest id is handled and only older
        // ids are logged and dropped.
        if (requestId < refreshRequestId) {
            CJLogger.w(
                TAG,
                "Ignored response from outdated homepage refresh" +
                    "requestId: $requestId"
            )
            return
        }

        // The keyboard is hidden unless this is a silent reload that neither starts verify nor
        // stacks a pre-verify.
        if (!updateInfo.isSilentReload || updateInfo.needStartVerify || updateInfo.isStackPreVerify) {
            hideKeyboard()
        }

        if (response?.isSuccess == true) {
            CJLogger.i(
                TAG,
                "handleSuccessResponse isSilentReload:${updateInfo.isSilentReload}, " +
                    "needStartVerify: ${updateInfo.needStartVerify}，" +
                    " process=${response.process}"
            )

            // On success, the trace id (empty when missing) goes to the callback center and the CJ
            // context, then the process is replaced and the render info applied.
            val callBackCenter = CJPayCallBackCenter.getInstance()
            val traceId = response.feMetrics?.optString("trace_id") ?: ""
            callBackCenter.traceId = traceId
            cjContext?.setTraceId(traceId)
            currentProcess = response.process ?: ""
            applyRenderInfo(
                info = response.getUnifyCashierRenderInfo(),
                isSilentReload = updateInfo.isSilentReload,
                needStartVerify = updateInfo.needStartVerify,
                tradeCreateScene = updateInfo.tradeCreateScene
            )
        } else {
            val code = response?.code
            // A network error gives 109 before anything else is checked, a null response gives
            // 102, CA3100 gives 108, and every other code gives 105.
            val resultCode = when {
                isNetworkError -> 109
                response == null -> 102
                response.code == "CA3100" -> 108
                response.code == "CA3001" -> 105
                else -> 105
            }
            val shouldTerminateException = listOf(
                "CA3100", // 退出登录
                "CA3001" // 风控复审
            )
            val isTerminateCode = shouldTerminateException.contains(response?.code)

            // A silent reload only records the result code, unless the code is one of the two
            // terminating ones. Any other failure shows the non-cancelable retry dialog, which is
            // skipped when the activity is finishing. Example: a silent reload failing with CA3100
            // still shows the dialog, with resultCode 108 passed to its listener.
            if (updateInfo.isSilentReload && !isTerminateCode) {
                CJPayCallBackCenter.getInstance().setResultCode(resultCode)
            } else {
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                // The message falls back to the service busy string, and the title and the failure
                // event both use it.
                val errorMessage = response?.errorMsg.ifNullOrEmpty(
                    activity.getString(R.string.cj_pay_service_busy_error)
                )
                CJPayStdUIDialog.Builder(activity).apply {
                    setTitle(errorMessage)
                    dialog.titleTextBold = true
                    val primaryOpTextColor =
                        ContextCompat.getColor(activity, R.color.cj_pay_color_blue_394265_to_ffffff)
                    val secondaryOpTextColor =
                        ContextCompat.getColor(activity, R.color.cj_pay_color_gray_292930_to_d2d2d2)
                    dialog.primaryOpTextColor = primaryOpTextColor
                    dialog.secondaryOpTextColor = secondaryOpTextColor
                    setCancelable(false)
                    setOp(
                        activity.getString(R.string.cj_pay_retry_for_network_error),
                        activity.getString(R.string.cj_pay_cancel),
                        CJUnifyPayHomePageWrapperTradeCreateRetryDialogClickListener(
                            updateInfo,
                            this@CJUnifyPayHomePageWrapper,
                            resultCode
                        )
                    )
                }.build().show()
                CJLogger.i(TAG, "showTradeCreateRetryDialog")
                val event = JSONObject()
                event.safePut("refresh_request_reason", updateInfo.tradeCreateScene?.getPageFrom() ?: "")
                event.safePut("error_code", code)
                event.safePut("error_msg", errorMessage)
                CJUnifyPayEventUtils.reportCashierClientEvent(
                    "wallet_cashier_client_refresh_request_fail_pop_show",
                    event
                )
            }
        }
    }

    fun applyRenderInfo(
        info: UnifyCashierRenderInfo,
        isSilentReload: Boolean,
        needStartVerify: Boolean,
        tradeCreateScene: CJUnifyTradeCreateScene?
    ) {
        // The render info is stored in the shared data first, so lookups by globalDataId from here
        // on see the new values.
        val data = CJUnifyPayGlobalData.getData(globalDataId)
        data?.renderInfo = info
        val methodTuple = CJUnifyPayAssetInfoUtils.findCombinedTuple(info)
        // Silent reloads update the list with SCENE_UPDATE, all others with SCENE_PAY_AGAIN.
        val requestScene =
            if (isSilentReload) CJUnifyMethodListScene.SCENE_UPDATE else CJUnifyMethodListScene.SCENE_PAY_AGAIN
        val methodBindModel = CJUnifyPayMethodModuleParams(info, methodTuple, requestScene)
        methodModule.updateView(methodBindModel)

        updateTitleStatus()
        uiModule.run {
            renderInfo = info
            renderObserver.onRenderInfoChanged.invoke()
        }
        uiModule.updatePayAsLevelBySelectedTuple(getDisplayMethodTuple())

        // A chosen pay-and-X option is saved; an unchosen one leaves the stored choice as it was.
        val payAndXShowParams = info.pay_and_x_show_info
        if (payAndXShowParams.choose) {
            optionShowInfoStorage.saveSelectedOptionType(payAndXShowParams.option_type)
        }

        topAreaModule?.run {
            renderInfo = info
            isFinishFrontHomePageWrapper = false
            isDismissScene = false
            updateViewByRenderInfo()
        }

        // 更新底部区域工具区的状态
        operationManager?.renderBottomOperationRegion(homepageState, info)

        // Silent path: views are updated in place for the current state only when a combined tuple
        // was found, and the strategy is replaced while the manager is kept.
        if (isSilentReload) {
            if (methodTuple != null) {
                CJLogger.i(
                    TAG,
                    "isCombinePayMethod:${methodTuple.isCombinePay} " +
                        methodTuple.getRealAssetInfo().asset_meta_info.getUniqueSymbol()
                )
                when (homepageState) {
                    UnifyPayHomepageState.EXPAND_STATE -> {
                        methodModule.updateExpandPayMethodListView(methodBindModel.expandPayMethodListModel)
                    }
                    UnifyPayHomepageState.CONFIRM_STATE -> {
                        methodModule.updateConfirmPayMethodView()
                    }
                    UnifyPayHomepageState.VERIFY_STATE -> {
                        methodModule.updateConfirmPayMethodView()
                    }
                    UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                        getFrontHomePageUIModule().updateAssetInfoView(info)
                    }
                }
            }

            // The strategy is swapped when neither its verify type nor its default verify type
            // matches the current one, and a non-null combined type always swaps it and sets the
            // fallback too. Example: current verify type A, new strategy with verify type B and
            // default A, no combined type: the strategy is kept.
            val verifyType = preVerifyManager.getPreVerifyTypeForCombineAccount(info.asset_info)
            val preVerifyTypeStrategy = preVerifyManager.getPreVerifyTypeStrategy(verifyType)
            if (preVerifyStrategy2?.verifyType != preVerifyTypeStrategy.verifyType &&
                preVerifyStrategy2?.verifyType != preVerifyTypeStrategy.defaultVerifyType
            ) {
                preVerifyStrategy2 = preVerifyTypeStrategy
                preVerifyStrategy = null
                CJLogger.i(TAG, "need update curPreVerifyTypeStrategy")
            }
            if (verifyType != null) {
                preVerifyStrategy2 = preVerifyTypeStrategy
                preVerifyStrategy = preVerifyManager.getPreVerifyTypeStrategy(null)
                CJLogger.i(TAG, "need update curPreVerifyTypeStrategy by method")
            }

            if (needStartVerify) {
                CJLogger.i(TAG, "needStartVerify ${preVerifyStrategy2?.verifyType}")
                startPreVerifyWithScene(preVerifyStrategy2?.verifyType, "base_verify")
            }
        } else {
            // Full path: the page is reset, and the old manager is cancelled and replaced by a new
            // one with the same callbacks. The strategies and the homepage state are then decided
            // again.
            resetBeforeReload()
            payWrapper.notifyStatusCallBack(null)
            embeddedPreVerifyVM = null

            // 重新创建预校验管理器
            preVerifyManager.onCancel()
            preVerifyManager = CJUnifyPreVerifyManager(
                activity, fragmentManager?.contentResId ?: 0,
                preVerifyGetParams, preVerifyListener, preVerifyStackStateCallback, preVerifyCommonDialog, preVerifyEventReporter
            )
            val verifyType = preVerifyManager.getPreVerifyTypeForCombineAccount(null)
            preVerifyStrategy2 = preVerifyManager.getPreVerifyTypeStrategy(verifyType)
            preVerifyStrategy = if (verifyType != null) {
                preVerifyManager.getPreVerifyTypeStrategy(null)
            } else {
                null
            }

            // Update homepageState
            if (tradeCreateScene == CJUnifyTradeCreateScene.SCENE_FRONT_HOME_PAGE_SWITCH) {
                // SCENE_FRONT_HOME_PAGE_SWITCH forces the expand state.
                updateHomePageState(UnifyPayHomepageState.EXPAND_STATE, false)
            } else {
                // The refresh flag is true after a retry set hasPendingState, on an account
                // switch, or on a retry while the front home page is shown.
                updateHomePageState(
                    null,
                    hasPendingState
                        || tradeCreateScene == CJUnifyTradeCreateScene.SCENE_SWITCH_ACCOUNT
                        || (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE
                        && tradeCreateScene == CJUnifyTradeCreateScene.SCENE_RETRY)
                )
            }

            uiModule.updateVerifyPayTypeDescMessage(preVerifyStrategy2)

            updateViewByHomePageState(homepageState, hasPendingState)
            when (homepageState) {
                UnifyPayHomepageState.EXPAND_STATE -> {
                    methodModule.updateExpandPayMethodListView(methodBindModel.expandPayMethodListModel)
                }
                UnifyPayHomepageState.CONFIRM_STATE -> {
                    methodModule.updateConfirmPayMethodView()
                }
                UnifyPayHomepageState.VERIFY_STATE -> {
                    updateVerifyStateStatus(null)
                    methodModule.updateConfirmPayMethodView()
                }
                UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {
                    getFrontHomePageUIModule().updateAssetInfoView(info)
                }
            }

            updateSelectedPayMethodTuple()
            uiModule.run {
                val wrapper = this@CJUnifyPayHomePageWrapper
                // The load success report is posted to the UI module's view, so it runs after this
                // method returns.
                view.post(
                    object : Runnable {
                        override fun run() {
                            wrapper.currentPageMonitor().reportLoadCashierSucc()
                        }
                    }
                )
            }
        }
        // After either path, front bind-card info is requested unless an auth bind card has
        // started.
        if (!isAuthBindCardStarted()) {
            resolveRetainDialogManager().getFrontBindCardInfoList(null)
        }
    }

    var appliedPreVerifyStrategy: PreVerifyTypeStrategy? = null
    val extraInfoMap = HashMap<String, String>()

    fun getErrorDialogClickListener(
        buttonBottom: CJPayButtonInfo?, finishCurrentPage: Int?,
        closeDialog: CJPayCommonDialog?, orderNo: String,
        merchantId: String, oldListener: View.OnClickListener,
        processParams: CJUnifyPayProcessParams?,
    ): View.OnClickListener? {
        // Returns null when the activity is finishing or no finish type is given. Otherwise the
        // listener runs the passed listener and dismisses the dialog, and when the button has no
        // jump url it finishes the activity unless the finish type is 0. For example, type 1 with
        // an empty url closes the page, while type 0 keeps it.
        val jumpUrl = buttonBottom?.jump_url
        if (!activity.isFinishing && finishCurrentPage != null) {
            // Closes the page behind the dialog when the finish type asks for it
            val errorAction: (Activity) -> Unit = { page ->
                if (finishCurrentPage != 0) {
                    page.finish()
                }
            }
            return View.OnClickListener { clickView ->
                oldListener.onClick(clickView)
                closeDialog?.dismiss()
                if (TextUtils.isEmpty(jumpUrl)) {
                    errorAction.invoke(activity)
                }
            }
        }
        return null
    }

    fun reloadPage(
        processParams: CJUnifyPreTradeConfirmParams?,
        sendAnimation: Boolean = true,
        callback: ((Boolean) -> Unit)? = null,
        isReloadHomePage: Boolean? = null,
    ) {
        CJLogger.i("CJUnifyPayHomePageWrapper", "cJUnifyPrePayCallback:reloadPage")
        // The loading dialog is dismissed first, and the request then takes its biz fields from
        // the operation manager.
        uiModule.bdPayLoadingDialogProvider.loadingDialog.dismissSafely()

        val req = CJUnifyRefreshPreTradeCreateReq()
        req.bizCombineNo = operationManager?.getBizCombineNo()
        req.bizOrderType = operationManager?.getBizOrderType()
        req.bizChannel = operationManager?.getBizChannel()
        req.callbackScheme = operationManager?.getCallbackScheme()
        req.merchantID = operationManager?.getMerchantId()

        // The previous process info is only carried over when the flag is set
        val process = tradeConfirmResp?.getUnifyCashierResult()?.process_info
        if (process != null && shouldAttachProcessInfo) {
            req.processInfo = if (process.length() > 0) {
                process.toString()
            } else {
                ""
            }
        }

        // For a bind_card result, the asset list holds the active method's meta info when it is a
        // combined pay, then a new BANKCARD entry with the bank_card_id from the order response. A
        // combined pay therefore sends two entries, and any other pay sends one. Otherwise the
        // list is the current tuple's shown meta list.
        val assetMetaInfoListStr = if (processParams?.resultCode == "bind_card") {
            val activeMethod = if (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
                getFrontHomePageUIModule().selectedMethodTuple
            } else {
                getCurrentMethodTuple()
            }

            val assetMetaInfoList = JSONArray()
            if (activeMethod?.isCombinePay == true) {
                val activeMethodAssetMetaInfo = activeMethod.assetInfo?.asset_meta_info
                assetMetaInfoList.put(CJPayJsonParser.toJsonObject(activeMethodAssetMetaInfo))
            }
            val newBindCard = JSONObject()
            newBindCard.put("asset_type", "BANKCARD")
            newBindCard.put("asset_id", processParams.orderResponse?.optString("bank_card_id"))
            assetMetaInfoList.put(newBindCard)
            assetMetaInfoList.toString()
        } else {
            CJPayJsonParser.toJsonArray(getCurrentMethodTuple()?.getAssetMetaInfoListShow()).toString()
        }

        req.processState = processParams?.orderResponse?.optString("unifyPay_processState")
        req.assetInfoList = assetMetaInfoListStr
        req.defaultPayMethodPrimaryCategory = getCurrentMethodTuple()?.assetInfo?.let {
            CJUnifyPayAssetInfoUtils.getAssetBasicShowInfo(it)?.asset_basic_show_info?.primary_category
        }

        globalDataId.let {
            // The default pay method id comes from the front container's dynamic info and is empty
            // when missing.
            req.defaultPayMethodId = CJUnifyPayGlobalData[it]?.frontCashierContainerDynamicInfo?.getDefaultPayMethodId() ?: ""
        }

        req.targetPageJumpPayMode = processParams?.orderResponse?.optString("target_page_pay_mode")

        // isReloadHomePage defaults to true, the third flag is the inverse of sendAnimation, and
        // the scene is always SCENE_PRE_VERIFY. The callback gets true on success and false on
        // failure.
        val model = CJUnifyRefreshPreTradeCreateModel(req, isReloadHomePage ?: true, !sendAnimation,CJUnifyTradeCreateScene.SCENE_PRE_VERIFY)
        refreshPreTradeCreate(model, object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
            override fun onSuccess(resp: ICJUnifyPayTradeCreateResp?) {
                callback?.invoke(true)
            }

            override fun onFailure(code: String?, message: String?) {
                callback?.invoke(false)
            }
        })
    }

    fun refreshPreVerifyStrategy(
        strategy: PreVerifyTypeStrategy?,
        forceUpdate: Boolean = false,
        nextWillShowHomepageState: UnifyPayHomepageState? = null,
        updateHomepageDirectly: Boolean = false,
        invokeContext: JSONObject? = null
    ) {
        CJLogger.i("CJUnifyPayHomePageWrapper", "refreshPreVerifyStrategy $strategy, forceUpdate $forceUpdate")
        // A strategy back from the add-card page is always applied. The state changes when the
        // next state differs from the current one, or when updateHomepageDirectly asks for it with
        // a non-null next state. If the state did not actually change, dispatch runs at once;
        // otherwise it waits for checkAgain. forceUpdate does the same without checkAgain, and
        // with neither condition nothing is done.
        if (strategy?.getIsBackFromAddCardPage() == true) {
            appliedPreVerifyStrategy = strategy
            uiModule.updatePreVerifyStrategy(strategy)
            val previousState = homepageState
            if (previousState != nextWillShowHomepageState || ((updateHomepageDirectly) && nextWillShowHomepageState != null)) {
                updateHomepageState(nextWillShowHomepageState, isDelay = false)
                if (previousState == homepageState) {
                    dispatchHomepageState(invokeContext)
                } else checkAgainManager.value
                    .checkAgain(activity, globalDataId, operationManager?.hasOperation() ?: false, false) {
                        dispatchHomepageState(invokeContext)
                    }
            }
        } else if (forceUpdate){
            appliedPreVerifyStrategy = strategy
            uiModule.updatePreVerifyStrategy(strategy)
            if (homepageState != nextWillShowHomepageState || ((updateHomepageDirectly) && nextWillShowHomepageState != null)) {
                updateHomepageState(nextWillShowHomepageState, isDelay = false)
                dispatchHomepageState(invokeContext)
            }
        }
    }


    /**
     * 前验流程：按需确定前验策略，非内嵌时启动前验，然后刷新首页
     */
    class StartPreVerifyFlow(
        private val preVerifyStrategy: Ref.ObjectRef<PreVerifyTypeStrategy?>,
        val wrapper: CJUnifyPayHomePageWrapper,
        private val extraData: JSONObject?,
        private val popSource: String
    ) : () -> Unit {
        override fun invoke() {
            with(wrapper) {
                // The strategy is resolved from the manager's null-type lookup only when the
                // shared reference is still empty, and the result is written back into that
                // reference, so its creator sees it.
                if (preVerifyStrategy.element == null) {
                    preVerifyStrategy.element = preVerifyManager
                        .createStrategy(
                            preVerifyManager.resolveType(null)
                        )
                }
                // 启动 FrontPreVerify
                val currentStrategy = preVerifyStrategy.element
                // An embedded strategy, or one that stayed null, does not start pre-verify here.
                // The refresh below still runs in every case, and always with
                // forceUpdate = false.
                if (currentStrategy != null && !currentStrategy.isEmbedded()) {
                    CJLogger.i("CJUnifyPayHomePageWrapper", "isCurrentTypeEmbedded false, startPreVerify")
                    preVerifyManager.startPreVerify(
                        type = currentStrategy.preVerifyType,
                        popSource = popSource,
                        extraData = extraData
                    )
                }

                // 刷新 FrontPreVerify 状态
                refreshPreVerifyStrategy(
                    preVerifyStrategy.element,
                    false,
                    null,
                    invokeContext = extraData
                )
            }
        }
    }

    /**
     * 业务方对于统一支付的callback，需要根据用户交易的流程，选择性的执行一些收银台关闭、业务方重试流程展示等动作；
     */
    inner class UnifyPayCallback : CJUnifyPayProcessCallback {
        override fun onStateChange(state: CJUnifyPayProcessState) {
            CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onStateChange, state=${state.describe()}")
            // Start states show the blocking loading state and end states hide it.
            // TRADE_CONFIRM_START also stores the operation manager's recommend fields in
            // paramMap, as empty strings when absent. The third-party dialog and loading are
            // handled only for third-party methods.
            when (state) {
                CJUnifyPayProcessState.TRADE_CONFIRM_START -> {
                    setHomePageVisible(true)
                    paramMap["recommend_type"] = operationManager?.recommendType() ?: ""
                    paramMap["is_choose_recommend_info"] =
                        operationManager?.isChooseRecommend()?.toString() ?: ""
                    paramMap["is_show_recommend_info"] =
                        operationManager?.isShowRecommend()?.toString() ?: ""
                }

                CJUnifyPayProcessState.TRADE_CONFIRM_END -> {
                    setHomePageVisible(false)
                    val currentMethod = getCurrentMethodTuple()
                    if (currentMethod?.isThirdPayment() == true) {
                        dismissPendingDialog()
                    }
                }

                CJUnifyPayProcessState.TRADE_QUERY_START -> {
                    setHomePageVisible(true)
                    val currentMethod = getCurrentMethodTuple()
                    if (currentMethod?.isThirdPayment() == true) {
                        uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DUAL_COLOR_BALL)
                    }
                }

                CJUnifyPayProcessState.TRADE_QUERY_END -> {
                    setHomePageVisible(false)
                    CJLoading.getInstance().dismissStdDoubleColorBallLoading()
                    uiModule.clearLoading()
                }

                CJUnifyPayProcessState.DOUBLE_CHECK_START -> {
                    setHomePageVisible(true)
                    showUIModuleIfNotVerified(this@CJUnifyPayHomePageWrapper)
                }

                // The loading is updated first; then the options are shown and back presses are
                // blocked again.
                CJUnifyPayProcessState.DOUBLE_CHECK_SUCCESS -> {
                    uiModule.updateLoading(null, true)
                    showUIModuleIfNotVerified(this@CJUnifyPayHomePageWrapper)
                    setHomePageVisible(true)
                }

                CJUnifyPayProcessState.DOUBLE_CHECK_FAILED -> {
                    setHomePageVisible(false)
                }
            }
        }

        override fun onPayResult(code: Int, map: Map<String?, String?>?) {
            CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onPayResult, code=$code")
            setHomePageVisible(false)
            dismissPendingDialog()
            finishWithResult(code, map)
        }

        override fun onPayResponse(
            code: String?,
            resp: ICJUnifyPayTradeConfirmResp?,
            handledByPreVerify: Boolean,
            params: CJUnifyPayProcessParams,
            context: CJUnifyPrePayContext
        ) {
            CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onPayResponse code:$code")
            // The response is stored for later retries. Any code outside the listed ones dismisses
            // the pending dialog at once. Then the pre-verify manager, and after it the
            // handledByPreVerify flag, can take the response before the code switch runs.
            tradeConfirmResp = resp
            if (code != "CD002501" && code != "CD000000" && code != "CD005008" &&
                code != "CD005028" && code != "CA5001" && code != "CD000410"
                && code != "CD000411"
            ) {
                dismissPendingDialog()
            }
            if (resp != null && preVerifyManager.handleResult(resp.unifyCashierResult)) {
                CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onPayResponse preVerifyManager handled")
                return
            }
            if (handledByPreVerify) {
                CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onPayResponse preVerifyManager handled")
                return
            }
            // CD002501 and CD000000 are left to the pay process, the listed error codes go to
            // handlePayError, and GW400008 finishes with 108.
            when (code) {
                "CD002501" -> CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onPayResponse payProcess handled")
                "CD000000" -> CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onPayResponse payProcess handled")
                "CD005008", "CD005028", "CA5001", "CD000410", "CD000411" -> handlePayError(code)
                "GW400008" -> finishWithResult(108, null)
                "CA5002" -> handlePayError(code)
                else -> {
                    // Unknown codes try the Lynx button handler, whose fallback calls handleNative
                    // at most once, and then handleNative. If neither handles the response, its
                    // message is toasted, or without a message the flow finishes with 102.
                    val btnInfo = resp?.unifyCashierResult?.button_info
                    var fallbackHandled = false
                    if (!CJButtonInfoLynxHelper.handleButtonInfo(
                            activity, btnInfo,
                            {
                                handleNative(btnInfo, params)
                            }, {
                                // 回退到原生处理只执行一次
                                if (!fallbackHandled) {
                                    fallbackHandled = true
                                    handleNative(btnInfo, params)
                                }
                            }
                        ) && !handleNative(btnInfo, params)
                    ) {
                        CJLogger.i("CJUnifyPayHomePageWrapper", "code:$code + msg:$resp?.msg")
                        if (!resp?.unifyCashierResult?.msg.isNullOrEmpty()) {
                            CJToast.toast(activity, resp?.unifyCashierResult?.msg)
                        } else {
                            finishWithResult(102, null)
                        }
                    } else {
                        CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onPayResponse handled by dialog")
                    }
                }
            }
        }

        override fun onQueryFail(
            result: CJUnifyDoubleCheckResult,
            code: String?,
            resp: ICJUnifyPayTradeConfirmResp?,
            context: CJUnifyPrePayContext
        ) {
            CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onQueryFail result:$result")
            // The pending dialog is dismissed first. BLOCK finishes with 102,
            // SELECT_OTHER_PAYMENT_METHOD goes to handlePayError without a code, and any other
            // result does nothing.
            dismissPendingDialog()
            when (result) {
                CJUnifyDoubleCheckResult.BLOCK -> {
                    finishWithResult(102, null)
                }

                CJUnifyDoubleCheckResult.SELECT_OTHER_PAYMENT_METHOD -> {
                    handlePayError(null)
                }

                else -> {
                }
            }
        }

        override fun onTradeConfirmIntegratedFail(
            code: String?,
            resp: ICJUnifyPayTradeConfirmResp?,
            context: CJUnifyPrePayContext
        ) {
            dismissPendingDialog()
            CJLogger.i("CJUnifyPayHomePageWrapper", "unifyPayCallback onTradeConfirmIntegratedFail $code")
            // A null code only clears pre-verify. Otherwise, when pre-verify does not handle a
            // null result, the adapter handles the failure and is given HandlePayResultCallback.
            if (code == null) {
                preVerifyManager.clear()
            } else if (!preVerifyManager.handleResult(null)) {
                adapterProxy?.handleIntegratedFail(
                    resp,
                    activity,
                    HandlePayResultCallback(this@CJUnifyPayHomePageWrapper)
                )
            }
        }

    }

    /**
     * 集成失败处理完成后以 104 结束收银台
     */
    class HandlePayResultCallback(
        private val wrapper: CJUnifyPayHomePageWrapper
    ) : CJUnifyPayAdapterProxy.ICJUnifyPayHandlePayResultCallback {
        override fun onHandleFail() {
            wrapper.finishWithResult(104, null)
        }
    }

    /**
     * 下单失败重试弹窗的按钮回调
     */
    class RetryDialogListener(
        private val model: CJUnifyRefreshPreTradeCreateModel,
        private val wrapper: CJUnifyPayHomePageWrapper,
        val code: Int
    ) : CJPayStdUIDialog.DialogOpListener {
        /**
         * Cancel finishes with the code the dialog was built with, then tracks the click with the
         * scene reason and the cancel button text.
         */
        override fun onSecondaryOpClick() {
            wrapper.finishWithResult(code, null)

            val infoParams = JSONObject()
            infoParams.safePut(
                "refresh_request_reason",
                model.scene?.reason() ?: ""
            )
            infoParams.safePut(
                "button_name",
                wrapper.activity.getString(R.string.cj_pay_retry_refresh_request_pop_cancel_button)
            )
            CJUnifyPayEventUtils.trackEvent(
                "wallet_cashier_client_refresh_request_fail_pop_click",
                infoParams
            )
        }

        override fun onPrimaryOpClick() {
            // Retry marks the model, switches its scene to SCENE_RETRY, shows the dialog loading
            // and sends the request again. The click event is tracked afterwards, so it reports
            // the retry scene's reason.
            model.retryRequested = true
            model.scene = CJUnifyTradeCreateScene.SCENE_RETRY
            wrapper.uiModule.showLoading(
                CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG
            )
            wrapper.refreshTradeCreate(model, null)

            val infoParams = JSONObject()
            infoParams.safePut(
                "refresh_request_reason", model.scene?.reason() ?: ""
            )
            infoParams.safePut(
                "button_name",
                wrapper.activity.getString(R.string.cj_pay_retry_refresh_request_pop_confirm_button)
            )
            CJUnifyPayEventUtils.trackEvent(
                "wallet_cashier_client_refresh_request_fail_pop_click",
                infoParams
            )
        }
    }
}
