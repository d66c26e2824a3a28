package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.app.Activity
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyTradeCreateScene
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateModel
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateReq
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view.CJUnifyPayHomePageUIModule
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.CJUnifyPayOperationManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.PreVerifyTypeStrategy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreTradeConfirmParams
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyPayAssetInfoUtils
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

class CJUnifyPayHomePageWrapper(
    val activity: FragmentActivity,
    val globalDataId: Long,
    val operationManager: CJUnifyPayOperationManager?,
    val uiConfig: CJUnifyPayHomePageUIModule.CJUnifyPageHomePageUIConfig,
) : BaseWrapper(), ICJUnifyPayHomePageWrapper {

    var tradeConfirmResp: ICJUnifyPayTradeConfirmResp? = null
    var preVerifyStrategy: PreVerifyTypeStrategy? = null
    var appliedPreVerifyStrategy: PreVerifyTypeStrategy? = null
    var shouldAttachProcessInfo = false
    val optionShowInfoStorage = OptionShowInfoStorage()
    var homepageState: UnifyPayHomepageState? = null
    val extraInfoMap = HashMap<String, String>()
    private val checkAgainManager by lazy { CJUnifyPayCheckAgainManager() }
    lateinit var uiModule: CJUnifyPayHomePageUIModule

    companion object

    fun getErrorDialogClickListener(
        buttonBottom: CJPayButtonInfo?, finishCurrentPage: Int?,
        closeDialog: CJPayCommonDialog?, orderNo: String,
        merchantId: String, oldListener: View.OnClickListener,
        processParams: CJUnifyPayProcessParams?,
    ): View.OnClickListener? {
        val jumpUrl = buttonBottom?.jump_url
        // Returns null when the activity is finishing or no finish type is given.
        if (!activity.isFinishing && finishCurrentPage != null) {
            // Closes the page behind the dialog when the finish type asks for it
            val errorAction: (Activity) -> Unit = { page ->
                if (finishCurrentPage != 0) {
                    page.finish()
                }
            }
            // The wrapped listener runs first, then the dialog closes. The page finishes only when
            // the button has no jump URL.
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
        // The loading dialog is closed before the refresh request is built.
        uiModule.bdPayLoadingDialogProvider.loadingDialog.dismissSafely()

        val req = CJUnifyRefreshPreTradeCreateReq()
        req.bizCombineNo = operationManager?.getBizCombineNo()
        req.bizOrderType = operationManager?.getBizOrderType()
        req.bizChannel = operationManager?.getBizChannel()
        req.callbackScheme = operationManager?.getCallbackScheme()
        req.merchantID = operationManager?.getMerchantId()

        // The previous process info is only carried over when the flag is set
        val process = tradeConfirmResp?.getUnifyCashierResult()?.process_info
        // Process info is carried over only when the flag is set; a process object with no keys is
        // sent as an empty string rather than "{}".
        if (process != null && shouldAttachProcessInfo) {
            req.processInfo = if (process.length() > 0) {
                process.toString()
            } else {
                ""
            }
        }

        // After binding a card, the asset list is the active method's own asset (only when it is a
        // combined payment) followed by the newly bound card. Any other result reuses the current
        // tuple's shown asset list.
        val assetMetaInfoListStr = if (processParams?.resultCode == "bind_card") {
            // On the front homepage the selection lives in the front UI module, not in the current
            // method tuple.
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
            // optString yields "" when the order response has no bank_card_id, so the new card
            // entry still gets an asset_id key.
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
            // Falls back to an empty id when no global data exists for this id.
            req.defaultPayMethodId = CJUnifyPayGlobalData[it]?.frontCashierContainerDynamicInfo?.getDefaultPayMethodId() ?: ""
        }

        req.targetPageJumpPayMode = processParams?.orderResponse?.optString("target_page_pay_mode")

        // sendAnimation is inverted here, and a null isReloadHomePage counts as a homepage reload.
        val model = CJUnifyRefreshPreTradeCreateModel(req, isReloadHomePage ?: true, !sendAnimation,CJUnifyTradeCreateScene.SCENE_PRE_VERIFY)
        refreshPreTradeCreate(model, object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
            override fun onResult(result: ICJUnifyPayTradeCreateResult) {
                if (result.isSuccess()) {
                    callback?.invoke(true)
                } else {
                    callback?.invoke(false)
                }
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
        // Returning from the add-card page always applies the strategy, whether or not forceUpdate
        // is set.
        if (strategy?.getIsBackFromAddCardPage() == true) {
            appliedPreVerifyStrategy = strategy
            uiModule.updatePreVerifyStrategy(strategy)
            val previousState = homepageState
            // Acts when the target state differs, or when a direct update is asked for with a
            // non-null target, even if the state is unchanged.
            if (previousState != nextWillShowHomepageState || ((updateHomepageDirectly) && nextWillShowHomepageState != null)) {
                updateHomepageState(nextWillShowHomepageState, isDelay = false)
                // This compares against the state after the update. If it did not change, dispatch
                // right away; otherwise run the check-again step first and dispatch from its
                // callback.
                if (previousState == homepageState) {
                    dispatchHomepageState(invokeContext)
                } else checkAgainManager
                    .checkAgain(activity, globalDataId, operationManager?.getBizCombineNo() ?: false, false) {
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
}
