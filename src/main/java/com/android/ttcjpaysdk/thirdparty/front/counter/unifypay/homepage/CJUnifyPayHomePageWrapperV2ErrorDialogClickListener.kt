/*
 * Turns a clicked action code into a reaction on the homepage wrapper. A click records the view
 * event, runs any wrapped listener, and closes the dialog if ErrorDialogUtil allows it for that
 * action. A when block then picks the reaction, and a tracking event built from the action and
 * button text follows. The wrapper supplies state read here: its global data key, method tuple,
 * homepage id and last trade-confirm response. onFallback is the caller's route for actions that
 * cannot be handled in place.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.base.settings.utils.CJPayForgetPasswordUtils
import com.android.ttcjpaysdk.base.ui.Utils.ErrorDialogUtil
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.utils.CJWalletCashierBtmUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import org.json.JSONObject

class CJUnifyPayHomePageWrapperV2ErrorDialogClickListener(val listener: View.OnClickListener?,
                                                           val dialog: CJPayCommonDialog?,
                                                           val action: Int?,
                                                           val wrapper: CJUnifyPayHomePageWrapperV2,
                                                           val appId: String?,
                                                           val merchantId: String?,
                                                           val forgetPwdScene: String?,
                                                           val onFallback: () -> Unit,
                                                           val buttonInfoExt: String?,
                                                           val params: CJUnifyPayProcessParams?,
                                                           val errorTip: String?,
                                                           val buttonText : String?): View.OnClickListener {
    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)

        // The wrapped listener runs before the dismissal and before the action's own reaction; a
        // null listener is skipped.
        listener?.onClick(v)

        // The dialog is closed only when one was passed in and shouldDialogCloseOnClick approves
        // this action.
        if (dialog != null && ErrorDialogUtil.shouldDialogCloseOnClick(action)) {
            dialog.dismiss()
        }

        CJLogger.i("CJUnifyPayHomePageWrapperV2", "getErrorDialogClickListener:action:${action}")

        // A null action or an unlisted code, such as 12, falls to the else branch.
        when (action) {
            1 -> {
                wrapper.onFinishPayment(104, null)
            }
            2 -> {
                // Actions 2, 3 and 8 all return the homepage to its expanded state.
                wrapper.decideCurrentHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
            }
            3 -> {
                wrapper.decideCurrentHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
            }
            // Matching 4 here keeps it out of the else branch, so no result code is set and no
            // close runs; only the tracking below happens.
            4 -> {

            }
            5 -> {
                // This runs the same close action as the else branch, but without first setting
                // result code 104.
                wrapper.uiConfig.payActions.onCloseClick()
            }
            6 -> {
                // forgetPwdScene may be null and is passed through as the scene argument.
                CJPayForgetPasswordUtils.queryForgetPasswordConfig(appId, merchantId, wrapper.activity, scene = forgetPwdScene)
            }
            7, 10 -> {
                onFallback()
            }
            8 -> {
                wrapper.decideCurrentHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
            }
            9 -> {
                // Look for the common new-card asset to start binding a card from the homepage
                val countLuckyMoneyAssetInfoOpt = CJUnifyPayGlobalData.getData(wrapper.globalDataKey)?.renderInfo?.asset_info?.sub_asset_info_list?.find {
                    "NEWCARD" == it.asset_meta_info.asset_type && "COMMON" == it.asset_meta_info.asset_type_code
                            && "DOUPAY" == it.asset_meta_info.instid
                }
                // A sub-asset matches only when its type, type code and instid all equal the
                // literals; a null anywhere along the global data chain also leaves nothing found.
                val bindCardResult = countLuckyMoneyAssetInfoOpt.tf { it != null }
                if (bindCardResult.result) {
                    val assetInfoBean = bindCardResult.r as AssetInfoBean?
                    CJLogger.i("CJUnifyPayHomePageWrapperV2", "goBindCard it:${assetInfoBean!!.asset_meta_info.uniqueSymbol}")
                    // The found asset must be selected as the method tuple before onConfirm runs,
                    // so that the confirm uses it.
                    wrapper.methodModule.selectTuple(CJUnifyPayMethodTuple(assetInfoBean))
                    wrapper.onConfirm(null, null, 4)
                }
                // When no matching asset exists, the fallback runs instead of a bind-card confirm.
                if (!bindCardResult.result) {
                    onFallback()
                }
            }
            11 -> {
                wrapper.uiModule.showLoading()
                CJLogger.i("CJUnifyPayHomePageWrapperV2", "button info  ACTION_11_BLOCK_ON_ANTI_LAUNDERING jhProcess:${wrapper.homePageId}" +
                        " zgProcess:${CJUnifyPayGlobalData.getData(wrapper.globalDataKey)?.renderInfo?.process_info}" +
                        ", processPassThrough:${wrapper.tradeConfirmResp?.processPassThrough}")
                // Submit the confirm request again, marking the anti-laundering block as canceled
                val requestParams = JSONObject()
                // Both values are sent as strings, and button_info_ext is added only when the
                // caller supplied it.
                requestParams.put("nonblock_anti_laundering_canceled", "1")
                requestParams.put("req_type", "15")
                if (buttonInfoExt != null) {
                    requestParams.put("button_info_ext", buttonInfoExt)
                }
                // Each value prefers the session params and otherwise uses the wrapper's.
                val methodTuple = params?.tuple ?: wrapper.getMethodTuple()
                val process = params?.process ?: wrapper.homePageId
                val processPassThrough = wrapper.tradeConfirmResp?.processPassThrough
                // process becomes an empty string when both the session params and homePageId are
                // null. processPassThrough is set as a property after construction, not passed to
                // the constructor.
                val processParams = CJUnifyPayProcessParams(
                    verifyParams = requestParams,
                    tuple = methodTuple,
                    process = process.orEmpty(),
                    responseData = params?.responseData,
                ).apply { this.processPassThrough = processPassThrough }
                // The result of this confirm request is delivered through the wrapper's pay callback.
                wrapper.standardPayProcess.startProcess(processParams, wrapper.unifyPayCallback)
            }
            13 -> {
                // The qualified this is needed because CJPayHostInfo has its own merchantId and
                // appId fields, which would otherwise shadow this listener's values.
                ErrorDialogUtil.goCustomerService(
                    wrapper.activity,
                    CJPayHostInfo().apply {
                        this.merchantId = this@CJUnifyPayHomePageWrapperV2ErrorDialogClickListener.merchantId
                        this.appId = this@CJUnifyPayHomePageWrapperV2ErrorDialogClickListener.appId
                    }
                )
            }
            35 -> {
                ErrorDialogUtil.updateText(wrapper.activity, errorTip)
            }
            else -> {
                // The code is set on the callback center singleton before the close action runs.
                CJPayCallBackCenter.getInstance().setResultCode(104)
                wrapper.uiConfig.payActions.onCloseClick()
            }
        }

        // Tracking runs after every branch, including the empty one for 4, with the action and
        // button text as given.
        val eventParams = wrapper.buildPopEventParams(action,buttonText)
        CJWalletCashierBtmUtils.trackButtonClick("btm_module_click", "a24331.b60659.c83979.d93493", eventParams)
    }

}
