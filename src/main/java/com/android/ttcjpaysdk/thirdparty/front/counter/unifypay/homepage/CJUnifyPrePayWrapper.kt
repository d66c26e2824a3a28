/*
 * Runs the step a chosen pay method needs before its trade can be confirmed: binding a card,
 * activating credit pay or setting a password. Each of the three processes is built in the
 * constructor with its own private callback. That callback turns the process's status into a
 * CJUnifyPreProcessCode and passes it to the public callback together with the current
 * processState. The translators read params, callback and processState only when a result arrives,
 * so callers must set them before a process finishes. If callback is null, results are dropped.
 * needsProcess checks whether a method's jump action calls for such a step.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.app.Activity
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ui.data.JumpInfoBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPrePayParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPayBindCardProcess
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPayCreditPayProcess
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPaySetPwdProcess
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPrePayCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreProcessCode
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreTradeConfirmParams
import java.lang.ref.WeakReference
import org.json.JSONObject

class CJUnifyPrePayWrapper(activity: Activity, hostInfo: CJPayHostInfo) {
    @JvmField
    var params: CJUnifyPrePayParams? = null

    @JvmField
    var callback: CJUnifyPrePayCallback? = null

    @JvmField
    var processState: CJUnifyPrePayProcessState? = null

    @JvmField
    val tag: String = "CJUnifyPreWrapper"

    /**
     * Held weakly, so this reference alone does not keep the activity alive.
     */
    @JvmField
    val activityRef: WeakReference<Activity> = WeakReference(activity)

    /**
     * Maps bind-card outcomes. SUCCEED confirms payment with the returned token and result. FAILED
     * gives FAILED_BUT_KEEP and CANCEL gives CANCEL, both without params.
     * SUCCEED_BUT_ADD_PWD_FAILED asks for a reload with the result but no token. Any other status
     * produces no callback.
     */
    private val bindCardCallback = object : CJUnifyPayBindCardProcess.CallBack {
        override fun onResult(code: CJUnifyPayBindCardProcess.BindCardStatus, token: String?, result: JSONObject?) {
            when (code) {
                CJUnifyPayBindCardProcess.BindCardStatus.SUCCEED -> {
                    // Falls back to false when params or its tuple is null.
                    val isCombinePay = params?.methodTuple?.isCombinePay() ?: false
                    // Reads the bind_card_info JSON text from the real asset's jump info and uses
                    // an empty object when any link in the chain is null.
                    val bindCardInfo = params?.methodTuple?.getRealAssetInfo()?.asset_extension_show_info
                        ?.jump_info?.param?.bind_card_info ?: "{}"
                    // Example: with isCombinePay false and bind_card_info {"virtual_account":"1"},
                    // processType is null. The same info under combined pay gives "bind_card", as
                    // does any other virtual_account value.
                    val bindCardInfoJson = safeCreate(bindCardInfo)
                    // A virtual account outside combined pay confirms without the bind-card process type
                    callback?.onResult(
                        CJUnifyPreProcessCode.SUCCESS_AND_PAY,
                        CJUnifyPreTradeConfirmParams(
                            token,
                            processType = if (!isCombinePay && bindCardInfoJson.optString("virtual_account") == "1") null else "bind_card",
                            processInfo = result
                        ),
                        null,
                        processState
                    )
                }
                CJUnifyPayBindCardProcess.BindCardStatus.FAILED -> {
                    callback?.onResult(CJUnifyPreProcessCode.FAILED_BUT_KEEP, null, null, processState)
                }
                CJUnifyPayBindCardProcess.BindCardStatus.CANCEL -> {
                    callback?.onResult(CJUnifyPreProcessCode.CANCEL, null, null, processState)
                }
                // Still tags the result as "bind_card" so the reload knows which step ran, but
                // passes no token, since payment is not confirmed here.
                CJUnifyPayBindCardProcess.BindCardStatus.SUCCEED_BUT_ADD_PWD_FAILED -> {
                    callback?.onResult(
                        CJUnifyPreProcessCode.SUCCESS_AND_RELOAD_BUT_KEEP,
                        CJUnifyPreTradeConfirmParams(processType = "bind_card", processInfo = result),
                        null,
                        processState
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * Only ACTIVATE_SUCCEED passes a token on to payment. Insufficient credit after activation
     * asks for a reload to expand. Failure, timeout and an empty URL all give FAILED_TO_EXPAND.
     * extraInfo is forwarded in every handled case, cancel included.
     */
    private val creditPayActiveCallBack = object : CJUnifyPayCreditPayProcess.CJUnifyCreditPayCallback {
        override fun onResult(code: CJUnifyPayCreditPayProcess.ActivationStatus, extraInfo: String?, token: String?) {
            when (code) {
                CJUnifyPayCreditPayProcess.ActivationStatus.ACTIVATE_SUCCEED -> {
                    callback?.onResult(
                        CJUnifyPreProcessCode.SUCCESS_AND_PAY,
                        CJUnifyPreTradeConfirmParams(token),
                        extraInfo,
                        processState
                    )
                }
                CJUnifyPayCreditPayProcess.ActivationStatus.ACTIVATE_SUCCEED_BUT_INSUFFICIENT -> {
                    callback?.onResult(CJUnifyPreProcessCode.SUCCESS_AND_RELOAD_TO_EXPAND, null, extraInfo, processState)
                }
                CJUnifyPayCreditPayProcess.ActivationStatus.ACTIVATE_FAILED -> {
                    callback?.onResult(CJUnifyPreProcessCode.FAILED_TO_EXPAND, null, extraInfo, processState)
                }
                CJUnifyPayCreditPayProcess.ActivationStatus.ACTIVATE_CANCEL -> {
                    callback?.onResult(CJUnifyPreProcessCode.CANCEL, null, extraInfo, processState)
                }
                CJUnifyPayCreditPayProcess.ActivationStatus.ACTIVATE_TIMEOUT -> {
                    callback?.onResult(CJUnifyPreProcessCode.FAILED_TO_EXPAND, null, extraInfo, processState)
                }
                CJUnifyPayCreditPayProcess.ActivationStatus.ACTIVATE_URL_EMPTY -> {
                    callback?.onResult(CJUnifyPreProcessCode.FAILED_TO_EXPAND, null, extraInfo, processState)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Uses named arguments so unused parameters keep their defaults. Only onSuccess supplies
     * confirm params, carrying the token to pay with.
     */
    private val addPwdCallback = object : CJUnifyPaySetPwdProcess.Callback {
        override fun onFailed() {
            callback?.onResult(CJUnifyPreProcessCode.FAILED_BUT_KEEP, processState = processState)
        }

        override fun onCancel() {
            callback?.onResult(CJUnifyPreProcessCode.CANCEL, processState = processState)
        }

        override fun onSuccess(token: String?) {
            callback?.onResult(
                CJUnifyPreProcessCode.SUCCESS_AND_PAY,
                CJUnifyPreTradeConfirmParams(token),
                processState = processState
            )
        }
    }

    /**
     * Property initializers run in declaration order, so the translators above are built before
     * these processes receive them. Each process gets the constructor's activity directly, not
     * activityRef.
     */
    @JvmField
    var bindCardProcess: CJUnifyPayBindCardProcess = CJUnifyPayBindCardProcess(activity, hostInfo, bindCardCallback)

    @JvmField
    var creditPayProcess: CJUnifyPayCreditPayProcess = CJUnifyPayCreditPayProcess(activity, hostInfo, creditPayActiveCallBack)

    @JvmField
    var setPwdProcess: CJUnifyPaySetPwdProcess = CJUnifyPaySetPwdProcess(activity, hostInfo, addPwdCallback)

    // Whether the method's jump action needs a step (credit activation, card binding, password setup or credit unlock) before paying
    fun needsProcess(tuple: CJUnifyPayMethodTuple?): Boolean {
        // A null tuple never needs a step.
        if (tuple != null) {
            // Example: an action equal to BindCard.value returns true. An action outside the four
            // listed values, including an empty one, returns false.
            val action = tuple.getRealAssetInfo().asset_extension_show_info.jump_info.action
            return listOf(
                JumpInfoBean.Action.CreditPayActive.value,
                JumpInfoBean.Action.BindCard.value,
                JumpInfoBean.Action.AddPwd.value,
                JumpInfoBean.Action.CreditPayUnlock.value
            ).contains(action)
        }
        return false
    }

    /**
     * Set by callers and handed back unchanged with every result the translators report. Its
     * "bind_card" text matches the processType the bind-card translator sends.
     */
    enum class CJUnifyPrePayProcessState(val type: String) {
        BIND_CARD("bind_card"),
        ADD_PWD("add_pwd"),
        CREDIT_PAY("credit_pay")
    }
}
