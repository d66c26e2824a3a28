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
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageMethodModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageTopAreaModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyMethodListScene
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.CJUnifyPayOperationManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.base.UnifyPreVerifyBaseVM
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyPayAssetInfoUtils
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

/**
 * Drives the unify-pay home page. It applies trade-create responses, re-renders modules from
 * render info, and keeps the pre-verify strategies in step with the selected asset.
 */
class CJUnifyPayHomePageWrapper : BaseWrapper(), ICJUnifyPayHomePageWrapper {

    companion object {
        private const val TAG = "CJUnifyPayHomePageWrapper"
    }

    private var fragmentManager: CJPayFragmentManager? = null

    private lateinit var activity: FragmentActivity
    private var cjContext: CJContext? = null
    private var globalDataId: Long = -1

    private lateinit var payWrapper: CJUnifyPayWrapper
    private var operationManager: CJUnifyPayOperationManager? = null
    private lateinit var optionShowInfoStorage: OptionShowInfoStorage

    private lateinit var homepageState: UnifyPayHomepageState // 首页状态，会驱动 UI 状态的变化
    private var currentProcess: String = ""
    private var hasPendingState: Boolean = false

    /**
     * Id of the latest refresh. Responses carrying a smaller id are ignored.
     */
    private var refreshRequestId: Int = 0

    private var preVerifyStrategy: PreVerifyTypeStrategy? = null
    private var preVerifyStrategy2: PreVerifyTypeStrategy? = null

    private lateinit var preVerifyManager: CJUnifyPreVerifyManager
    private var embeddedPreVerifyVM: UnifyPreVerifyBaseVM? = null
    private lateinit var preVerifyGetParams: CJUnifyPayHomePageWrapperPreVerifyGetParams
    private lateinit var preVerifyListener: CJUnifyPayHomePageWrapperPreVerifyListener
    private lateinit var preVerifyStackStateCallback: CJUnifyPayHomePageWrapperPreVerifyStackStateCallback
    private lateinit var preVerifyCommonDialog: CJUnifyPayHomePageWrapperPreVerifyCommonDialog
    private lateinit var preVerifyEventReporter: CJUnifyPayHomePageWrapperPreVerifyEventReporter

    private lateinit var uiModule: CJUnifyPayHomePageUIModule
    private lateinit var methodModule: CJUnifyPayHomePageMethodModule
    private var topAreaModule: CJUnifyPayHomePageTopAreaModule? = null

    /**
     * Delegates to onConfirm with no second argument.
     */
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
        // Responses are matched by request id: anything older than refreshRequestId is dropped, so
        // only the newest refresh can change the page. An equal or newer id is handled.
        if (requestId < refreshRequestId) {
            CJLogger.w(
                TAG,
                "Ignored response from outdated homepage refresh" +
                    "requestId: $requestId"
            )
            return
        }

        // The keyboard stays up only for a plain silent reload that neither starts verification
        // nor stacks a pre-verify.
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

            val callBackCenter = CJPayCallBackCenter.getInstance()
            // traceId becomes an empty string when feMetrics is null. It is written to both the
            // callback center and the context.
            val traceId = response.feMetrics?.optString("trace_id") ?: ""
            callBackCenter.traceId = traceId
            cjContext?.setTraceId(traceId)
            // currentProcess is set before the render is applied, so code reached from
            // applyRenderInfo sees the new process.
            currentProcess = response.process ?: ""
            applyRenderInfo(
                info = response.getUnifyCashierRenderInfo(),
                isSilentReload = updateInfo.isSilentReload,
                needStartVerify = updateInfo.needStartVerify,
                tradeCreateScene = updateInfo.tradeCreateScene
            )
        } else {
            val code = response?.code
            // Order decides the code. A network error gives 109 even when a response object
            // exists. A null response gives 102, CA3100 gives 108, and CA3001 or any other failure
            // gives 105.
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

            // A silent reload that fails with a non-terminating code only records the result code
            // and shows nothing. CA3100 and CA3001 always reach the dialog, even on a silent
            // reload.
            if (updateInfo.isSilentReload && !isTerminateCode) {
                CJPayCallBackCenter.getInstance().setResultCode(resultCode)
            } else {
                // If the activity is finishing or destroyed, nothing is shown and the fail-pop
                // event is not reported.
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                // A null or empty server message falls back to the generic busy text.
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
                    // The dialog cannot be dismissed. The user must choose retry or cancel, and
                    // the listener receives resultCode.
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
        // If no global data exists for globalDataId, the render info is not stored there, but the
        // views below are still updated.
        val data = CJUnifyPayGlobalData.getData(globalDataId)
        data?.renderInfo = info
        val methodTuple = CJUnifyPayAssetInfoUtils.findCombinedTuple(info)
        // A silent reload refreshes the list in place. Any other render uses the pay-again scene.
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

        val payAndXShowParams = info.pay_and_x_show_info
        // The option type is saved only when the pay-and-x option is chosen.
        if (payAndXShowParams.choose) {
            optionShowInfoStorage.saveSelectedOptionType(payAndXShowParams.option_type)
        }

        topAreaModule?.run {
            renderInfo = info
            // These flags are reset on every render before the top area redraws.
            isFinishFrontHomePageWrapper = false
            isDismissScene = false
            updateViewByRenderInfo()
        }

        // 更新底部区域工具区的状态
        operationManager?.renderBottomOperationRegion(homepageState, info)

        if (isSilentReload) {
            // On a silent reload, method views are refreshed only when a combined tuple was found.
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

            val verifyType = preVerifyManager.getPreVerifyTypeForCombineAccount(info.asset_info)
            val preVerifyTypeStrategy = preVerifyManager.getPreVerifyTypeStrategy(verifyType)
            // When verifyType is null, the cached strategy is kept if its type equals the new
            // strategy's verifyType or defaultVerifyType. Otherwise it is replaced and
            // preVerifyStrategy is cleared.
            if (preVerifyStrategy2?.verifyType != preVerifyTypeStrategy.verifyType &&
                preVerifyStrategy2?.verifyType != preVerifyTypeStrategy.defaultVerifyType
            ) {
                preVerifyStrategy2 = preVerifyTypeStrategy
                preVerifyStrategy = null
                CJLogger.i(TAG, "need update curPreVerifyTypeStrategy")
            }
            // A combine-account verify type always wins. preVerifyStrategy2 takes that type's
            // strategy and preVerifyStrategy takes the one for a null type.
            if (verifyType != null) {
                preVerifyStrategy2 = preVerifyTypeStrategy
                preVerifyStrategy = preVerifyManager.getPreVerifyTypeStrategy(null)
                CJLogger.i(TAG, "need update curPreVerifyTypeStrategy by method")
            }

            if (needStartVerify) {
                CJLogger.i(TAG, "needStartVerify ${preVerifyStrategy2?.verifyType}")
                // This uses the strategy just recomputed above, with scene "base_verify".
                startPreVerifyWithScene(preVerifyStrategy2?.verifyType, "base_verify")
            }
        } else {
            resetBeforeReload()
            payWrapper.notifyStatusCallBack(null)
            embeddedPreVerifyVM = null

            // 重新创建预校验管理器
            preVerifyManager.onCancel()
            // Without a fragment manager, the content resource id is 0.
            preVerifyManager = CJUnifyPreVerifyManager(
                activity, fragmentManager?.contentResId ?: 0,
                preVerifyGetParams, preVerifyListener, preVerifyStackStateCallback, preVerifyCommonDialog, preVerifyEventReporter
            )
            // A full reload passes null asset info here. The silent path passes info.asset_info.
            val verifyType = preVerifyManager.getPreVerifyTypeForCombineAccount(null)
            preVerifyStrategy2 = preVerifyManager.getPreVerifyTypeStrategy(verifyType)
            preVerifyStrategy = if (verifyType != null) {
                preVerifyManager.getPreVerifyTypeStrategy(null)
            } else {
                null
            }

            // Update homepageState
            if (tradeCreateScene == CJUnifyTradeCreateScene.SCENE_FRONT_HOME_PAGE_SWITCH) {
                updateHomePageState(UnifyPayHomepageState.EXPAND_STATE, false)
            } else {
                updateHomePageState(
                    null,
                    hasPendingState
                        || tradeCreateScene == CJUnifyTradeCreateScene.SCENE_SWITCH_ACCOUNT
                        || (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE
                        && tradeCreateScene == CJUnifyTradeCreateScene.SCENE_RETRY)
                )
            }

            // This must follow the strategy recompute above, or it would show the previous verify
            // type.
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
                    // VERIFY_STATE refreshes its verify status before the confirm view is redrawn.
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
                // Posting to the view defers the load-success report until after the view updates
                // queued above have run on the UI thread.
                view.post(
                    object : Runnable {
                        override fun run() {
                            wrapper.getPageMonitor().reportLoadCashierSucc()
                        }
                    }
                )
            }
        }
        // This runs after both silent and full renders, unless an auth bind-card flow has already
        // started.
        if (!isAuthBindCardStarted()) {
            getRetainDialogManager().getFrontBindCardInfoList(null)
        }
    }

}
