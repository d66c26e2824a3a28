package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage;

import android.text.TextUtils;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import com.android.ttcjpaysdk.base.framework.BaseWrapper;
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager;
import com.android.ttcjpaysdk.base.ktextension.isNotNullOrEmpty;
import com.android.ttcjpaysdk.base.ktextension.safePut;
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys;
import com.android.ttcjpaysdk.base.ui.CJPayInputKeyboardHelper;
import com.android.ttcjpaysdk.base.ui.component.CJLoading;
import com.android.ttcjpaysdk.base.ui.component.CJToast;
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo;
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog;
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogBuilder;
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils;
import com.android.ttcjpaysdk.base.utils.CJWalletCashierBtmUtils;
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper;
import com.android.ttcjpaysdk.integrated.counter.data.unifypay.ICJUnifyPayTradeCreateResp;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyTradeCreateScene;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateModel;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateReq;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.CJUnifyPayOperationManager;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.CJUnifyPreVerifyManager;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType;
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils;
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger;
import com.bytedance.caijing.sdk.infra.base.task.CJPool;
import org.json.JSONObject;

class CJUnifyPayHomePageWrapper(
    @JvmField val activity: FragmentActivity,
    @JvmField val globalDataId: Long,
    @JvmField val adapterProxy: CJUnifyPayAdapterProxy?,
    @JvmField val fragmentManager: CJPayFragmentManager
) : BaseWrapper(), ICJUnifyPayHomePageWrapper {

    companion object {
        private const val TAG = "CJUnifyPayHomePageWrapper"
    }

    lateinit var uiModule: CJUnifyPayHomePageUIModule

    @JvmField
    var operationManager: CJUnifyPayOperationManager? = null

    /**
     * 首页状态
     */
    @JvmField
    var homepageState: UnifyPayHomepageState = UnifyPayHomepageState.HOMEPAGE_STATE_NONE

    @JvmField
    var tradeConfirmResp: ICJUnifyPayTradeConfirmResp? = null

    @JvmField
    var preVerifyStrategy: PreVerifyTypeStrategy? = null

    @JvmField
    var preVerifyStrategy2: PreVerifyTypeStrategy? = null

    /**
     * The UI module switches first and the operation manager is told afterwards; with no operation
     * manager only the UI changes.
     */
    fun switchHomepageState(homepageState: UnifyPayHomepageState, isSwitchPayPage: Boolean = true) {
        uiModule.switchHomepageState(homepageState, isSwitchPayPage)
        operationManager?.onHomepageStateChanged(homepageState)
    }

    /**
     * Shows the dialog loading before the refresh. The toast appears only on a successful,
     * non-stale response with a non-empty text; failures are ignored here.
     */
    fun switchPage(sourceId: String, toast: String) {
        uiModule.showLoading(CJUnifyPayHomePageUIModule.HomepageLoadingStyle.DIALOG)

        val request = CJUnifyRefreshPreTradeCreateReq().apply {
            sourceId = sourceId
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

    /**
     * Style 35 is reported as a fixed text label instead of the number; other styles pass through
     * unchanged.
     */
    fun buildEventParams(popContentStyle: Int?, buttonName: String?): JSONObject {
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

    /**
     * Returns true only when a home page fragment exists and the button type is one of "2", "3",
     * "7", "9" or "10", in which case an error dialog is shown. Any other type, or a null button
     * info, returns false and shows nothing.
     */
    fun handleButtonInfo(buttonInfo: CJPayButtonInfo?, processParams: CJUnifyPayProcessParams): Boolean {
        val buttonType = buttonInfo?.button_type
        val fragment = getHomePageFragment()

        CJLogger.i(TAG, "handleButtonInfo buttonType:$buttonType fragment:${fragment?.fragmentName ?: "null"}")

        if (fragment != null) {
            val buttonTypeArray = arrayOf("2", "3", "7", "9", "10")
            val isHandled = buttonTypeArray.contains(buttonType)

            if (isHandled) {
                val onErrorDialogBtnClick = View.OnClickListener {
                    fragment.errorDialog?.dismiss()
                }
                val dialogBuilder = CJPayDialogUtils.getDefaultBuilder(activity).apply {
                    // The errorDialog argument is read now, before showErrorDialog, while
                    // onErrorDialogBtnClick and the close listener read fragment.errorDialog when
                    // clicked.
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
     * Counts refresh requests so that only the newest one may reach its callback.
     */
    @JvmField
    var refreshRequestId: Int = 0

    @JvmField
    var shouldAttachProcessInfo: Boolean = false

    /**
     * The monitor fields and shouldAttachProcessInfo are set and the pre-verify manager is reset
     * before the retry request is built and sent.
     */
    fun retryWithErrorCode(errorCode: String) {
        setMonitorEnabled(true)
        shouldAttachProcessInfo = true
        this.pageMonitor.errorCode = errorCode
        this.pageMonitor.subStatusMsg = tradeConfirmResp?.getUnifyCashierResult()?.hint_info?.sub_status_msg ?: ""
        preVerifyManager.reset()
        val request = CJUnifyRefreshPreTradeCreateReq().apply {
            selectedOperationId = operationManager?.getSelectedOperationId()
            isOperationChecked = operationManager?.isOperationChecked()
            selectedOperationInfo = operationManager?.getSelectedOperationInfo()
            operationExtra = operationManager?.getOperationExtra()
            isOperationManuallyChanged = operationManager?.isOperationManuallyChanged()
            // An empty process_info object is sent as an empty string, not as "{}".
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
        // Loading is requested only when none is showing and the front home page is not displayed.
        if (!isUILoading && !isFrontHomePageShown) {
            showUIModuleIfNotVerified(this@CJUnifyPayHomePageWrapper)
        }
        val model = CJUnifyRefreshPreTradeCreateModel(
            request,
            false,
            false,
            CJUnifyTradeCreateScene.SCENE_PAY_AGAIN
        )
        // Button info is processed with the original error code whether the refresh succeeds or
        // fails, as long as no newer refresh has started.
        refreshPreTradeCreateData(model, callback = object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
            override fun onSuccess(resp: ICJUnifyPayTradeCreateResp?) {
                processButtonInfo(errorCode)
            }

            override fun onFailure(code: String?, msg: String?) {
                processButtonInfo(errorCode)
            }
        })
    }

    /**
     * Each call increments refreshRequestId. A response whose id no longer matches is dropped
     * without calling either callback method, so the caller hears nothing for a superseded
     * request. With no adapter proxy nothing is sent, but the id still advances and the event is
     * still logged.
     */
    fun refreshPreTradeCreateData(model: CJUnifyRefreshPreTradeCreateModel, callback: CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback) {
        val requestId = ++refreshRequestId
        val processId = getProcessInfo().optString("process_id")
        // Any processId already set on the request is overwritten with the current process id.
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

        // The refresh event is logged as soon as the request is issued, not when it completes.
        val params = JSONObject().apply {
            safePut("refresh_request_reason", model.scene?.getSceneName() ?: "")
        }
        CJUnifyPayEventUtils.onEvent("wallet_cashier_client_refresh_request", params)
    }

    fun onFinishPayment(resultCode: Int?, callbackInfo: Map<String, String>?) {
        CJLogger.i(TAG, "onFinishPayment code:$resultCode, callbackInfo:$callbackInfo")
        // A null result code keeps the previous defaultResultCode, which starts at 0.
        resultCode?.let {
            defaultResultCode = it
        }
        val resultMap: MutableMap<String, String> = mutableMapOf()
        val assetInfo = getCurrentMethodTuple()?.assetInfo
        val primaryCategory = assetInfo?.asset_basic_show_info?.primary_category ?: ""
        // When callbackInfo is null, "tt_cj_pay_payment_method" is always present, empty if there
        // is no category. When callbackInfo is given, it overrides the entry from callbackInfo
        // only if the category is non-empty.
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
        // After SMS pre-verification the keyboard is hidden and the report is posted 100 ms later
        // on the UI thread. The runnable reads defaultResultCode when it runs, so a later call
        // within that window changes the reported code.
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

    @JvmField
    var defaultResultCode = 0

    lateinit var preVerifyManager: CJUnifyPreVerifyManager
}
