/*
 * Turns the direct-bank process result into a pre-process code for the wrapper's callback. One
 * params object with the "direct_bank" channel and the incoming msg is built up front and shared
 * by both handled statuses. A passed SMS check plus a successful signing asks for SUCCESS_AND_PAY,
 * nesting extra under jh_confirm_exts when it can. A cancelled signing asks for
 * FAILED_AND_RELOAD_TO_EXPAND with a cancel message.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreProcessCode
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreTradeConfirmParams
import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher
import org.json.JSONObject

internal class DirectBankCallback(private val wrapper: CJUnifyPrePayWrapper) : CJUnifyPayDirectBankProcess.CallBack {
    override fun onResult(status: CJUnifyPayDirectBankProcess.ResultStatus, msg: String?, extra: JSONObject?) {
        // Extras start as null here. They are only attached later through withExtras, so the base
        // object stays usable for the plain cases.
        val preTradeConfirmParams = CJUnifyPreTradeConfirmParams(
            10,
            msg,
            null,
            "direct_bank",
            null
        )
        when (status) {
            CJUnifyPayDirectBankProcess.ResultStatus.SMS_VERIFY_PASS_AND_SIGN_SUCCESS -> {
                // When this degrade setting is on (it defaults to false), any extra is dropped and
                // the plain params are sent. The return keeps the code below from sending the
                // callback a second time.
                if (CJPaySettingsManager.getBooleanValue(
                        "cjpay_degrade_settings",
                        "771_disable_direct_bank_confirm_pass",
                        false
                    )) {
                    wrapper.callback?.handle(
                        CJUnifyPreProcessCode.SUCCESS_AND_PAY, preTradeConfirmParams, null, wrapper.payExtra)
                    return
                }
                // A null extra leads to the same plain request as the degrade case.
                if (extra == null) {
                    wrapper.callback?.handle(
                        CJUnifyPreProcessCode.SUCCESS_AND_PAY, preTradeConfirmParams, null, wrapper.payExtra)
                } else {
                    // The whole extra object is nested under the single key jh_confirm_exts rather
                    // than merged key by key.
                    wrapper.callback?.handle(
                        CJUnifyPreProcessCode.SUCCESS_AND_PAY,
                        CJUnifyPreTradeConfirmParams.withExtras(
                            preTradeConfirmParams,
                            JSONObject().put("jh_confirm_exts", extra)
                        ),
                        null,
                        wrapper.payExtra
                    )
                }
            }
            CJUnifyPayDirectBankProcess.ResultStatus.SIGN_CANCEL -> {
                // The cancel message is resolved from the resource supplied by
                // signCancelResProvider together with the user-cancel string resource.
                wrapper.callback?.handle(
                    CJUnifyPreProcessCode.FAILED_AND_RELOAD_TO_EXPAND, preTradeConfirmParams,
                    CJResourceFetcher.getString(
                        wrapper.signCancelResProvider.get(),
                        R.string.cj_wallet_and_pay_user_cancel_sign_failed
                    ),
                    wrapper.payExtra
                )
            }
        }
    }
}
