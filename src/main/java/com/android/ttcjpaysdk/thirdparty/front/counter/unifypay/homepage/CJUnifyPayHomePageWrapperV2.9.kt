package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.cashiercore.ICJUnifyPayHomePageWrapper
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
import kotlin.Lazy
import org.json.JSONArray
import org.json.JSONObject

class CJUnifyPayHomePageWrapperV2(
    val activity: FragmentActivity,
    val globalDataKey: Long
) : BaseWrapper(), ICJUnifyPayHomePageWrapper {

    var homepageState: UnifyPayHomepageState? = null
    lateinit var uiModule: CJUnifyPayHomePageUIModule

    companion object {
        const val TAG = "CJUnifyPayHomePageWrapperV2"
    }

    var pageType: Int = 0

    var tradeConfirmResp: ICJUnifyPayTradeConfirmResp? = null

    lateinit var nativeRetainConfigLazy: Lazy<CJUnifyPayNativeRetainConfig>

    lateinit var topAreaCallback: TopAreaCallback

    lateinit var checkAgainManagerLazy: Lazy<CJUnifyPayCheckAgainManager>


    var operationManager: CJUnifyPayOperationManager? = null

    var isDialogShowing: Boolean = false

    var preVerifyStrategy: PreVerifyTypeStrategy? = null

    var cachedPreVerifyStrategy: PreVerifyTypeStrategy? = null

    lateinit var optionShowInfoStorage: OptionShowInfoStorage

    fun reloadPage(params: CJUnifyPreTradeConfirmParams?,
                                   isHighRequest: Boolean /*预处理 请求方式*/ = true,
                                   callback: ((Any?) -> Unit)? = null,
                                   isFrontConfirmValue: Boolean? = null) {
        CJLogger.i(TAG, "cJUnifyPrePayCallback:reloadPage")
        // Any open dialog is dismissed before the refresh request is built.
        uiModule.getDialogHelper().currentDialog.dismissSafely()
        val createModel = CJUnifyRefreshPreTradeCreateModel(
            CJUnifyRefreshPreTradeCreateReq().apply {
                operationSelected = operationManager?.isOperationSelected()
                hasOperation = operationManager?.hasOperation()
                operationId = operationManager?.getOperationId()
                operationInfo = operationManager?.getOperationInfo()
                operationChanged = operationManager?.isOperationChanged()

                // process_info is sent only while a dialog is showing. An empty JSON object is
                // sent as an empty string.
                tradeConfirmResp?.getUnifyCashierResult()?.process_info?.let {
                    if (isDialogShowing) {
                        processInfo = if (it.length() > 0) it.toString() else ""
                    }
                }

                // For bind_card, a combined pay sends two entries in order: the selected tuple's
                // asset meta, then a BANKCARD entry holding bank_card_id. A single-asset pay sends
                // only the BANKCARD entry.
                selectedAssetList = if (params?.actionType == "bind_card") {
                    // On the front homepage the selection comes from frontHomePageUIModule.
                    // Elsewhere it comes from methodTuple.
                    val tuple = if (homepageState == UnifyPayHomepageState.FRONT_HOMEPAGE_STATE) {
                        frontHomePageUIModule.selectedMethod
                    } else {
                        methodTuple
                    }
                    val assets = JSONArray().apply {
                        if (tuple?.isCombinePay() == true) {
                            put(CJPayJsonParser.toJsonObject(tuple.assetInfo?.asset_meta_info))
                        }
                        put(JSONObject().apply {
                            put("asset_type", "BANKCARD")
                            put("asset_id", params?.extraData?.optString("bank_card_id"))
                        })
                    }
                    assets.toString()
                } else {
                    // For other actions the shown asset meta list of methodTuple is sent.
                    CJPayJsonParser.toJsonArray(methodTuple?.getAssetMetaInfoListShow()).toString()
                }

                processState = params?.extraData?.optString("unifyPay_processState")

                targetPagePayMode = params?.extraData?.optString("target_page_pay_mode")

                primaryCategory = methodTuple?.assetInfo?.let {
                    CJUnifyPayAssetInfoUtils.getMainAssetInfo(it)?.asset_basic_show_info?.primary_category
                }

                // Falls back to an empty string when there is no global data for this key or no
                // adapter proxy.
                extParams = CJUnifyPayGlobalData.getGlobalData(globalDataKey)?.adapterProxy?.getExtParams() ?: ""

            },
            isFrontConfirmValue ?: true,
            !isHighRequest,
            CJUnifyTradeCreateScene.SCENE_PRE_VERIFY
        )


        createPreTrade(createModel) {
            callback?.invoke(it)
        }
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

        // With a finishing activity or no error code, no listener is built and null is returned.
        if (activity.isFinishing || errorCode == null) {
            return null
        }

        val errorAction = ErrorAction(errorCode)
        return ErrorDialogClickListener(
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

    fun refreshPreVerifyStrategy(
        response: PreVerifyTypeStrategy?,
        isSyncStrategy: Boolean = false,
        targetHomePageState: UnifyPayHomepageState? = null,
        forceUpdateHomepageState: Boolean = false,
        homepageJson: JSONObject? = null
    ) {
        CJLogger.i(TAG, "refreshPreVerifyStrategy ${response}, forceUpdate $isSyncStrategy")
        // A null response counts as invalid.
        val isStrategyCorrect = response?.isValid() ?: false
        if (isStrategyCorrect) {
            this.cachedPreVerifyStrategy = response
            uiModule.updatePreVerifyStrategy(response)
            val currentHomePageState = this.homepageState
            // Update when the target differs from the current state, or when a forced update names
            // a non-null target. A forced null target is ignored.
            if (currentHomePageState != targetHomePageState ||
                (forceUpdateHomepageState && targetHomePageState != null)) {
                updateHomepageState(targetHomePageState, false)
                // updateHomepageState may leave the state as it was. If so, the page is unchanged,
                // so the JSON is applied at once and the check-again flow is skipped.
                if (currentHomePageState == homepageState) { // 页面状态一致，还是原页面，直接处理Json
                    handleHomepageState(homepageJson)
                    return
                }
                // The page state really changed, so the check-again flow runs first. The homepage
                // JSON is applied only from its completion callback.
                checkAgainManagerLazy.value.startCheckAgain(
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
                updateHomepageState(targetHomePageState, false)
                handleHomepageState(homepageJson)
            }
        }
    }

}
