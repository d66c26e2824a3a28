package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.ktextension.ifNullOrBlank
import com.android.ttcjpaysdk.base.ktextension.isValid
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.safePutAll
import com.android.ttcjpaysdk.base.ui.CJPaySquareToast
import com.android.ttcjpaysdk.base.ui.component.CJLoading
import com.android.ttcjpaysdk.base.ui.component.CJToast
import com.android.ttcjpaysdk.base.ui.component.dialog.CJPayStdUIDialog
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.integrated.counter.data.unifypay.ICJUnifyPayTradeCreateResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyTradeCreateScene
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateModel
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateReq
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageMethodModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.CJUnifyPayOperationManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.UnifyPreVerifyPasswordVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.base.UnifyPreVerifyBaseVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

class CJUnifyPayHomePageWrapperV2(
    private val activity: FragmentActivity,
    private val globalDataKey: Long
) : BaseWrapper(),
    ICJUnifyPayHomePageWrapper {

    companion object {
        private const val TAG = "CJUnifyPayHomePageWrapperV2"

        private const val CODE_LOW_PRICE = "CD000410"
        private const val CODE_BEYOND_THRESHOLD = "CD000411"
        private const val CODE_OCR_EXPIRED = "CD005008"
        private const val CODE_BCARD_EXPIRED = "CD005028"
        private const val CODE_BCARD_EXPIRED_ALERT = "CA5001"
        private const val CODE_BCARD_SUSPECT = "CA5002"
    }

    private lateinit var uiModule: CJUnifyPayHomePageUIModule

    private lateinit var methodModule: CJUnifyPayHomePageMethodModule

    // 回传的tradeConfirmResp都存储在该变量中
    private var tradeConfirmResp: ICJUnifyPayTradeConfirmResp? = null

    private lateinit var preVerifyManager: CJUnifyPreVerifyManager

    private var lastPageId: String? = null

    var homepageState: UnifyPayHomepageState = UnifyPayHomepageState.EXPAND_STATE  // 收银台首页状态

    private var isDialogShowing = false

    private var isHomePageReady = false

    internal var operationManager: CJUnifyPayOperationManager? = null

    private var preVerifyStrategy: PreVerifyTypeStrategy? = null

    private var cachedPreVerifyStrategy: PreVerifyTypeStrategy? = null

    private var preVerifyBaseVM: UnifyPreVerifyBaseVM? = null

    /**
     * Every state except the front homepage clears the switching flag and re-applies the UI
     * without animation.
     */
    fun handleHomepageState(extraParams: JSONObject?) {
        when (homepageState) {
            UnifyPayHomepageState.FRONT_HOMEPAGE_STATE -> {}
            UnifyPayHomepageState.EXPAND_STATE -> {
                methodModule.isSwitching = false
                switchHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
                methodModule.showExpandedView(null)
                preVerifyBaseVM?.syncHomepageState(UnifyPayHomepageState.EXPAND_STATE)
            }
            UnifyPayHomepageState.CONFIRM_STATE -> {
                methodModule.isSwitching = false
                switchHomepageState(UnifyPayHomepageState.CONFIRM_STATE, false)
                methodModule.showFoldedView()
                preVerifyBaseVM?.syncHomepageState(UnifyPayHomepageState.CONFIRM_STATE)
            }
            UnifyPayHomepageState.VERIFY_STATE -> {
                methodModule.isSwitching = false
                // The embedded verify view is set up before the container switches to the verify
                // state.
                updatePreVerifyModuleUI(extraParams)
                switchHomepageState(UnifyPayHomepageState.VERIFY_STATE, false)
                methodModule.showFoldedView()
            }
        }
    }

    /**
     * Codes not listed here show nothing. The toast text comes from the last trade confirm
     * response, so a missing result yields an empty message.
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
                // The dialog needs a description, a visible button and exactly the single-button
                // type. Anything else falls back to the generic error toast below.
                if (buttonInfo != null && !buttonInfo.page_desc.isNullOrBlank() && buttonInfo.isShow() && buttonInfo.button_type == CJPayButtonInfo.ButtonType.SINGLE_BUTTON.type) {
                    var popUpParams = JSONObject()
                    popUpParams.safePut("button_type", buttonInfo.button_type)
                    // An empty main title is reported as the page description instead.
                    popUpParams.safePut("title", buttonInfo.main_title.ifEmpty { buttonInfo.page_desc })

                    buttonInfo.track_exts?.let { trackInfo ->
                        if (trackInfo.isNotBlank()) {
                            // Tracking extras are merged only when the string is non-blank.
                            popUpParams.safePutAll(trackInfo.safeCreate())
                        }
                    }
                    val builder = CJPayStdUIDialog.Builder(activity)
                    builder.setTitle(buttonInfo.page_desc)
                    builder.setOp(
                        buttonInfo.button_desc.ifNullOrBlank { activity.getString(android.R.string.ok) },
                        null,
                        {
                            // The button name is added only on click, so the impression event
                            // below does not carry it.
                            popUpParams.safePut("button_name", buttonInfo.button_desc)
                            CJUnifyPayEventUtils.reportEvent("wallet_alert_pop_click", popUpParams)
                        }
                    )
                    builder.build().show()
                    CJUnifyPayEventUtils.reportEvent("wallet_alert_pop_imp", popUpParams)
                } else {
                    CJToast.showToast(
                        context = activity,
                        message = CJResourceFetcher.getString(1174930621, activity),
                        toastType = CJPaySquareToast.SquareToastType.ERROR.value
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
            CODE_BCARD_EXPIRED_ALERT -> {
                CJToast.showToast(
                    context = activity,
                    message = CJResourceFetcher.getString(1174930621, activity),
                    toastType = CJPaySquareToast.SquareToastType.ERROR.value
                )
            }
        }
    }

    /**
     * The dialog flag is raised and the monitor records the error before any refresh starts.
     */
    fun reCreateTrade(errorCode: String) {
        setMonitorEnabled(true)
        isDialogShowing = true
        pageMonitor.errorCode = errorCode
        pageMonitor.errorDesc = tradeConfirmResp?.getUnifyCashierResult()?.hint_info?.sub_status_msg.orEmpty()

        // The running pre-verify is stopped first, so the refreshed trade starts without a stale
        // verification.
        preVerifyManager.stopVerify()

        val refreshReq = CJUnifyRefreshPreTradeCreateReq()
        refreshReq.tradeConfirmResponseHideFields = operationManager?.getTradeConfirmResponseHideFields()
        refreshReq.tradeUpdateRequestBizFields = operationManager?.getTradeUpdateRequestBizFields()
        refreshReq.templateBizFields = operationManager?.getTemplateBizFields()
        refreshReq.resConfirmBizParams = operationManager?.getResConfirmBizParams()
        refreshReq.tunnelBizFields = operationManager?.getTunnelBizFields()
        tradeConfirmResp?.getUnifyCashierResult()?.process_info?.let {
            // An empty process_info object is sent as "" rather than "{}". A null one leaves the
            // field at its default.
            refreshReq.preTradeCreateProcessInfo = if (it.length() > 0) it.toString() else ""
        }

        refreshReq.preTradeCreateCode = tradeConfirmResp?.getUnifyCashierResult()?.code ?: ""
        refreshReq.preTradeCreateMsg = tradeConfirmResp?.getUnifyCashierResult()?.msg ?: ""

        refreshReq.targetPageLogId = CJUnifyPayGlobalData.getData(globalDataKey)?.tradeCreateResp?.getPageLogId() ?:""  // set refresh pre-pay logId
        // The front homepage is only asked to show while in the front homepage state. The && skips
        // the call otherwise.
        val needShowHomepage = (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) && getFrontHomePageUIModule().showFrontHomePage(CJUnifyPayGlobalData.getData(globalDataKey)?.frontHomeFacade)
        val showLoading = CJLoading.getInstance().isShowing() == true
        // The homepage is shown only when neither a loading view nor the front homepage is already
        // covering the screen.
        if (!showLoading && !needShowHomepage) {
            showHomepageIfNotVerified(this)
        }
        val refreshModel = CJUnifyRefreshPreTradeCreateModel(refreshReq, isManualClick = false, switchHomePage = false, tradeCreateScene = CJUnifyTradeCreateScene.SCENE_PAY_AGAIN) // 重试则用刷新接口
        // Both outcomes show the original error code's feedback, so the user sees it whether or
        // not the refresh succeeds.
        refreshPreTradeCreate(refreshModel, object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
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

        if (!curVerifyStrategy.isEmbedded()) {
            return
        }

        val preVerifyVM = preVerifyManager.getVerifyVM(curVerifyType)
        var startVerify = false
        // The ready flag is consumed once. Only the first call after it is set may force-start a
        // password verify, and only with forceVerifyFlag "1".
        if (isHomePageReady && curVerifyType == UnifyPreVerifyType.VERIFY_TYPE_PWD) {
            startVerify = preVerifyVM is UnifyPreVerifyPasswordVM && preVerifyVM.forceVerifyFlag == "1"
            if (startVerify) {
                CJLogger.i(TAG, "updatePreVerifyModuleUI: force start verify for pwdVM")
            }
            isHomePageReady = false
        }

        if (preVerifyVM != null) {
            // The view model is swapped only when its type changes or a forced start is requested.
            if (preVerifyVM.getVerifyType() != preVerifyBaseVM?.getVerifyType() || startVerify) { // 如果当前缓存ViewModel和需要的ViewModel类型不一致
                CJLogger.i(TAG, "current embedded component unexpected, startPreVerify: $curVerifyStrategy")
                preVerifyBaseVM?.syncHomepageState(homepageState) // 告诉旧VM首页状态

                // Verification is started only if the manager is not already running this type,
                // unless forced.
                if (curVerifyType != preVerifyManager.currentVerifyType || startVerify) {
                    CJLogger.i(TAG, "updatePreVerifyModuleUI did startPreVerify")
                    preVerifyManager.startPreVerify(curVerifyStrategy.verifyType, lastPageId, extraParams)
                }
                val newPreVerifyView = preVerifyVM.getContentView()
                // A null content view keeps the old view in the container, but the new view model
                // is still recorded.
                if (newPreVerifyView != null) {
                    uiModule.preVerifyContainer.removeAllViews()
                    uiModule.preVerifyContainer.addView(newPreVerifyView)
                }
                preVerifyBaseVM = preVerifyVM
            }
        }

        // When the same type is already running and extra params arrive, verification is started
        // again with them.
        if (curVerifyType == preVerifyManager.currentVerifyType && extraParams != null) {
            CJLogger.i(TAG, "force updatePreVerifyModuleUI did startPreVerify")
            preVerifyManager.startPreVerify(curVerifyStrategy.verifyType, lastPageId, extraParams)
        }

        preVerifyBaseVM?.refreshUI()
    }

    /**
     * Only the UI and the operation manager are updated. The parameter shadows the homepageState
     * property, which is left unchanged.
     */
    fun switchHomepageState(homepageState: UnifyPayHomepageState, animation: Boolean) {
        uiModule.updateState(homepageState, animation)
        operationManager?.onHomepageStateChanged(homepageState) // 状态变更观察
    }

    fun refreshToTargetPage(targetPageId: String, toastMessage: String?) {
        // A dialog loading is shown before the request is sent.
        uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG)
        val refreshReq = CJUnifyRefreshPreTradeCreateReq()
        refreshReq.loginFirstTargetPageId = targetPageId
        refreshReq.loginFirstTargetPagePayMode = CJUnifyRefreshPreTradeCreateReq.TargetPagePayMode.NORMAL_PAY_MODE.mode
        val refreshModel = CJUnifyRefreshPreTradeCreateModel(refreshReq, isManualClick = false, switchHomePage = false, tradeCreateScene = CJUnifyTradeCreateScene.SCENE_FRONT_HOME_PAGE_SWITCH) // 首页切换玩继续支付则用刷新接口
        refreshPreTradeCreate(refreshModel, object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
            // Failures show no toast.
            override fun onFailure(code: String?, msg: String?) {
                // error case, no toast
            }

            override fun onSuccess(tradeResp: ICJUnifyPayTradeCreateResp?) {
                // The toast is shown only after a successful refresh with a valid message.
                if (toastMessage.isValid()) {
                    CJToast.showToast(context = activity, message = toastMessage)
                }
            }
        })
    }

    fun buildPopEventParams(contentStyle: Int?, buttonName: String?): JSONObject {
        val extraParams = JSONObject()
        // Style 35 is reported as a fixed text label. Any other value, including null, is passed
        // as is.
        extraParams.safePut("pop_content_style", if (contentStyle == 35) "银行卡身份证过期" else contentStyle)
        extraParams.safePut("button_name", buttonName)
        return CJUnifyPayEventUtils.getCommonParams(extraParams)
    }
}
