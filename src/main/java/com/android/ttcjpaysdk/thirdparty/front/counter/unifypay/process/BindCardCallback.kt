/*
 * Turns each bind-card outcome into a pre-process code and passes it to the wrapper's callback,
 * always along with wrapper.payExtra. For most outcomes it also reports a bind-card event. On
 * success it first decides whether the payment is combined. It then finds the jump info for the
 * selected asset and reads its bind_card_info JSON. Finally it takes one of three paths: binding
 * with the foreign-card extension, binding with reconfirm info, or asking at once for
 * SUCCESS_AND_PAY. The state it reads or changes lives on the wrapper: prePayParams,
 * optionShowInfoStorage, bindCardProcess and callback.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ui.data.JumpInfoBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateReq
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreProcessCode
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreTradeConfirmParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.standard.support.CJStandardAssetUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.UnifyPayProcessEventUtils
import com.bytedance.aweme.coffee.json.JSONTokenerGetter
import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher
import java.util.ArrayList
import org.json.JSONObject

internal class BindCardCallback(
    private val wrapper: CJUnifyPrePayWrapper,
    private val activity: FragmentActivity
) : CJUnifyPayBindCardProcess.CallBack {
    override fun onResult(
        status: CJUnifyPayBindCardProcess.BindCardStatus,
        msg: String?,
        extra: JSONObject?
    ) {
        when (status) {
            CJUnifyPayBindCardProcess.BindCardStatus.SUCCEED -> {
                val prePayParams = wrapper.prePayParams
                val payMethodTuple = prePayParams?.payMethodTuple
                // The payment counts as combined if the chosen tuple says so. With no tuple, it
                // counts as combined if the asset info needs combining. Example: prePayParams
                // present, tuple null, isNeedCombine() true gives true. prePayParams null gives
                // false.
                val isCombinePayFlag = payMethodTuple?.isCombinePay() == true ||
                        (prePayParams != null && payMethodTuple == null &&
                                prePayParams.assetInfo?.isNeedCombine() == true)
                // A combined tuple takes the jump info from its combine asset. A single tuple
                // takes it from the real asset's extension show info. With no tuple, the jump info
                // comes from the standard asset utility.
                val jumpInfo: JumpInfoBean? = if (payMethodTuple != null) {
                    if (payMethodTuple.isCombinePay() == true) {
                        payMethodTuple.combineAssetInfo?.jump_info
                    } else {
                        payMethodTuple.getRealAssetInfo()?.asset_extension_show_info?.jump_info
                    }
                } else {
                    CJStandardAssetUtils.getJumpInfo(prePayParams?.assetInfo)
                }
                // If jumpInfo or its bind_card_info is missing, the literal "{}" is parsed, so the
                // optString lookups below find no keys.
                val bindCardEnableData = safeCreate(jumpInfo?.param?.bind_card_info ?: "{}")

                // Remember the retention option when the bind-card result asks for promotion retention
                val bindCardExt = extra?.optString("bind_card_ext")?.takeIf { it.isNotEmpty() }?.let {
                    // bind_card_ext holds a JSON string that is parsed here. Only the exact value
                    // "1" of use_promotion_retention triggers the retention branch.
                    JSONObject(JSONTokenerGetter.get(it)).optString("use_promotion_retention")
                }
                if (bindCardExt == "1") {
                    // onChanged runs after the add so that anything watching the storage sees the
                    // new "retain" option. With no storage, nothing happens.
                    wrapper.optionShowInfoStorage?.run {
                        (list as ArrayList<String>).add("retain")
                        onChanged()
                    }
                }

                val bindCardCtrlReconfirm = wrapper.prePayParams?.responseSlice?.bindCardReconfirmSlice?.reconfirmInfo
                val foreignExtData = extra?.optString("foreign_card_pay_ext")
                val bindCardProcess = wrapper.bindCardProcess

                // The order decides precedence. Foreign-card extension data comes first, then an
                // enabled reconfirm, then the direct path. If bindCardProcess is null, both
                // process-driven branches are skipped and the direct path runs.
                if (extra != null && !foreignExtData.isNullOrEmpty() && bindCardProcess != null) {
                    // On this path the callback is not called here. Handling falls to the result
                    // and fail callbacks, which get the same msg, extra, combine flag and parsed
                    // bind-card data.
                    bindCardProcess.bindCardWithExt(extra, ForeignCardResultCallback(wrapper, msg, extra, isCombinePayFlag, bindCardEnableData),
                        ForeignCardFailCallback(wrapper)
                    )
                } else if (bindCardCtrlReconfirm?.enable == true && bindCardProcess != null) {
                    bindCardProcess.bindCardWithInfo(
                        extra,
                        bindCardCtrlReconfirm,
                        wrapper.prePayParams?.responseSlice?.bindCardReconfirmSlice?.reconfirmId,
                        BindCardReconfirmCallback(wrapper, msg, extra, isCombinePayFlag, bindCardEnableData),
                        BindCardReconfirmFailCallback(wrapper)
                    )
                } else {
                    wrapper.callback?.handle(
                        CJUnifyPreProcessCode.SUCCESS_AND_PAY,
                        CJUnifyPreTradeConfirmParams(
                            2,
                            msg,
                            null,
                            // A virtual account bound outside a combined payment carries no bind-card channel
                            if (!isCombinePayFlag && bindCardEnableData.optString("virtual_account") == "1") null else "bind_card",
                            extra
                        ),
                        null,
                        wrapper.payExtra
                    )
                }

                // The success event is reported with 1 whichever of the three paths was taken.
                UnifyPayProcessEventUtils.reportBindCardEvent(
                    UnifyPayProcessEventUtils,
                    1,
                    extra
                )
            }
            // Failure sends no confirm params and no message, and is reported with 0.
            CJUnifyPayBindCardProcess.BindCardStatus.FAILED -> {
                wrapper.callback?.handle(
                    CJUnifyPreProcessCode.FAILED_BUT_KEEP, null, null, wrapper.payExtra)
                UnifyPayProcessEventUtils.reportBindCardEvent(
                    UnifyPayProcessEventUtils,
                    0,
                    extra
                )
            }
            // Cancel is reported with 2.
            CJUnifyPayBindCardProcess.BindCardStatus.CANCEL -> {
                wrapper.callback?.handle(
                    CJUnifyPreProcessCode.CANCEL, null, null, wrapper.payExtra)
                UnifyPayProcessEventUtils.reportBindCardEvent(
                    UnifyPayProcessEventUtils,
                    2,
                    extra
                )
            }
            // This branch reports through reportBindCardResult, while the other outcomes use
            // reportBindCardEvent.
            CJUnifyPayBindCardProcess.BindCardStatus.SUCCEED_BUT_ADD_PWD_FAILED -> {
                wrapper.callback?.handle(
                    CJUnifyPreProcessCode.SUCCESS_AND_RELOAD_BUT_KEEP,
                    CJUnifyPreTradeConfirmParams(
                        3,
                        null,
                        null,
                        "bind_card",
                        extra
                    ),
                    null,
                    wrapper.payExtra
                )
                UnifyPayProcessEventUtils.reportBindCardResult(
                    1,
                    true,
                    extra
                )
            }
            CJUnifyPayBindCardProcess.BindCardStatus.SUCCEED_BUT_NOT_PAY -> {
                // Both branches set toast_style_type to -1. Only a needed reconfirm also sets
                // target_page_pay_mode to the front homepage mode. If extra is null, nothing is
                // added, but the callback still fires with a null extra.
                val isNeedReconfirm = wrapper.prePayParams?.responseSlice?.bindCardReconfirmSlice?.needReconfirm
                if (isNeedReconfirm == true) {
                    extra?.safePut(
                        "target_page_pay_mode",
                        CJUnifyRefreshPreTradeCreateReq.TargetPagePayMode.FRONT_HOMEPAGE_MODE.value()
                    )
                    extra?.safePut("toast_style_type", -1)
                } else {
                    extra?.safePut("toast_style_type", -1)
                }

                // Unlike SUCCEED_BUT_ADD_PWD_FAILED, this reload passes a fetched toast message as
                // the third argument.
                wrapper.callback?.handle(
                    CJUnifyPreProcessCode.SUCCESS_AND_RELOAD_BUT_KEEP,
                    CJUnifyPreTradeConfirmParams(
                        3,
                        null,
                        null,
                        "bind_card",
                        extra
                    ),
                    CJResourceFetcher.fetchString(R.string.cj_pay_bind_card_success_not_pay_toast_msg, activity),
                    wrapper.payExtra
                )
                UnifyPayProcessEventUtils.reportBindCardEvent(
                    UnifyPayProcessEventUtils,
                    1,
                    extra
                )
            }
            // The loading outcomes only forward a show or hide code. They carry no params and
            // report no event.
            CJUnifyPayBindCardProcess.BindCardStatus.SHOW_LOADING -> {
                wrapper.callback?.handle(
                    CJUnifyPreProcessCode.SHOW_LOADING, null, null, wrapper.payExtra)
            }
            CJUnifyPayBindCardProcess.BindCardStatus.HIDE_LOADING -> {
                wrapper.callback?.handle(
                    CJUnifyPreProcessCode.HIDE_LOADING, null, null, wrapper.payExtra)
            }
        }
    }

}
