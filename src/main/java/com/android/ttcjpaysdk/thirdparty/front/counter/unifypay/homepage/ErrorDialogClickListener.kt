/*
 * Maps a clicked error dialog button to a home page wrapper operation chosen by an integer action
 * code. Each click records the view click, forwards it to an optional extra listener, may dismiss
 * the dialog, and runs one branch of the action switch. It then always tracks a btm click event
 * built from the action and btmSource. The branches use the wrapper, global data looked up by the
 * wrapper's globalDataId, shared utilities, or the onFallback callback given by the creator.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.base.settings.utils.CJPayForgetPasswordUtils
import com.android.ttcjpaysdk.base.ui.Utils.ErrorDialogUtil
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.utils.CJWalletCashierBtmUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import org.json.JSONObject

class ErrorDialogClickListener(
    private val listener: View.OnClickListener?,
    private val dialog: CJPayCommonDialog?,
    private val action: Int?,
    private val wrapper: CJUnifyPayHomePageWrapper,
    private val appId: String,
    private val merchantId: String,
    private val forgetPasswordRef: String,
    private val onFallback: () -> Unit,
    private val buttonInfoExt: String?,
    private val processParams: CJUnifyPayProcessParams?,
    private val dialogUrl: String?,
    private val btmSource: String?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        // The extra listener runs before dismissal and before the action branch, so its effects
        // come first.
        listener?.onClick(v)
        // The dialog is dismissed only when it is non-null and ErrorDialogUtil approves this
        // action; otherwise it stays open while the branch runs.
        if (dialog != null && ErrorDialogUtil.shouldDialogCloseOnClick(action)) {
            dialog.dismiss()
        }
        CJLogger.i("CJUnifyPayHomePageWrapper", "getErrorDialogClickListener:action:$action")
        // A null action matches no case and goes to the else branch, as does any code without its
        // own case.
        when (action) {
            1 -> {
                wrapper.closeWithResultCode(104, null)
            }

            // Actions 2, 3 and 8 do the same thing: they move the home page to EXPAND_STATE with
            // false.
            2,
            3 -> {
                wrapper.updateHomepageUIState(UnifyPayHomepageState.EXPAND_STATE, false)
            }

            4 -> {
                // 点击后不实现任何操作
            }

            // Action 5 calls only onCloseClick, while the else branch also sets result code 104
            // first.
            5 -> {
                wrapper.uiConfig.dependency.onCloseClick()
            }

            6 -> {
                CJPayForgetPasswordUtils.goForgetPasswordVerifyStyle(
                    appId,
                    merchantId,
                    wrapper.activity,
                    source = forgetPasswordRef
                )
            }

            // Action 7, action 10 and a failed lookup under action 9 all end in onFallback.
            7 -> {
                onFallback()
            }

            8 -> {
                wrapper.updateHomepageUIState(UnifyPayHomepageState.EXPAND_STATE, false)
            }

            // A null anywhere along the getImpl, data, asset_info and sub_asset_info_list chain
            // gives null, which counts as not found. The first asset whose three meta fields all
            // match is taken.
            9 -> {
                // 查找抖音支付的新卡资产，找到则切换到绑卡，否则走兜底
                val bindCardResult = CJUnifyPayGlobalData.getImpl(wrapper.globalDataId)
                    ?.data
                    ?.asset_info
                    ?.sub_asset_info_list
                    ?.find { assetInfoBean ->
                        assetInfoBean.asset_meta_info.asset_type == "NEWCARD" &&
                                assetInfoBean.asset_meta_info.asset_type_code == "COMMON" &&
                                assetInfoBean.asset_meta_info.instid == "DOUPAY"
                    }.tf { it != null }
                // Both ifs test the same result flag, so exactly one runs: switch to the found
                // asset or fall back.
                if (bindCardResult.result) {
                    val bindCardAsset = bindCardResult.r
                    CJLogger.i(
                        "CJUnifyPayHomePageWrapper",
                        "goBindCard it:${bindCardAsset!!.asset_meta_info.getUniqueSymbol()}",
                    )
                    // The last method tuple is set to the found asset before
                    // updateMethodTuple(null, 4, 3) runs.
                    wrapper.methodModule.lastMethodTuple = CJUnifyPayMethodTuple(bindCardAsset)
                    wrapper.updateMethodTuple(null, 4, 3)
                }
                if (!bindCardResult.result) {
                    onFallback()
                }
            }

            10 -> {
                onFallback()
            }

            11 -> {
                // 反洗钱弹窗取消
                CJUnifyPayHomePageWrapper.showUIModuleIfNotVerified(wrapper)
                CJLogger.i(
                    "CJUnifyPayHomePageWrapper",
                    "button info  ACTION_11_BLOCK_ON_ANTI_LAUNDERING " +
                            "jhProcess:" +
                            "${wrapper.currentProcess} zgProcess:" +
                            "${
                                CJUnifyPayGlobalData.getImpl(wrapper.globalDataId)?.data
                                    ?.process_info
                            }" +
                            ", processPassThrough:${wrapper.tradeConfirmResp?.processPassThrough}"
                )
                // The cancel is marked with nonblock_anti_laundering_canceled "1" and req_type
                // "15". button_info_ext is added only when buttonInfoExt is non-null.
                val customParams = JSONObject().apply {
                    put(
                        "nonblock_anti_laundering_canceled", "1"
                    )
                    put("req_type", "15")
                    buttonInfoExt?.let {
                        put("button_info_ext", it)
                    }
                }

                // Most fields prefer processParams and otherwise fall back to the wrapper or to
                // the global data. processInfoId falls back to an empty string when both sources
                // are null. processPassThrough and methodTuple always come from the wrapper and
                // the global data.
                val params = CJUnifyPayProcessParams(
                    customParams = customParams,
                    dealType = processParams?.dealType ?: wrapper.dealType,
                    process = processParams?.process ?: wrapper.currentProcess,
                    hasReplaceProcess = processParams?.hasReplaceProcess,
                    processPassThrough = wrapper.tradeConfirmResp?.processPassThrough,
                    methodTuple = CJUnifyPayGlobalData.getImpl(wrapper.globalDataId)?.exposeData,
                    responseInfo = processParams?.responseInfo ?: CJUnifyPayGlobalData.getImpl(wrapper.globalDataId)?.data,
                    curPayType = processParams?.curPayType ?: CJUnifyPayGlobalData.getImpl(wrapper.globalDataId)?.postData,
                    processInfoId = processParams?.processInfoId
                        ?: CJUnifyPayGlobalData.getImpl(wrapper.globalDataId)?.exposeData?.getCurrentProcessInfoId()
                        ?: "",
                    requestMethodTuple = wrapper.getMethodTuple(processParams)
                )

                wrapper.payWrapper.handleUnifyPay(params, wrapper.unifyPayCallback)
            }

            // The label this@ErrorDialogClickListener is needed because, inside apply, a plain
            // merchantId or appId would refer to the host info's own property.
            13 -> {
                ErrorDialogUtil.goCustomerService(
                    wrapper.activity,
                    CJPayHostInfo().apply {
                        this.merchantId = this@ErrorDialogClickListener.merchantId
                        this.appId = this@ErrorDialogClickListener.appId
                    }
                )
            }

            35 -> {
                ErrorDialogUtil.goTextStatement(
                    wrapper.activity,
                    dialogUrl
                )
            }

            else -> {
                // Any other action, including null, sets result code 104 on the callback center
                // before closing.
                CJPayCallBackCenter.getInstance().setResultCode(104)
                wrapper.uiConfig.dependency.onCloseClick()
            }
        }

        // This runs after every branch, including action 4, which does nothing else.
        val btmObject = wrapper.getBtmObject(action, btmSource)
        CJWalletCashierBtmUtils.trackEvent(
            "btm_module_click",
            "a24331.b60659.c83979.d93493",
            btmObject,
        )
    }
}
