/*
 * Decides which pay methods need a step before paying, and runs that step. prePay stores the
 * callback, params and storage, picks the step from the selected asset's jump action and records
 * processState. The bind-card or credit-pay process then answers through one of the two private
 * callbacks. Each callback clears its process's isRunning flag and turns the process status into a
 * CJUnifyPreProcessCode. The helpers needPrePay, isPwdPay and isCashierTupleValid read the same
 * jump action or asset state, so the page can choose between a pre-pay step and a direct confirm.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import android.app.Activity
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.ui.data.JumpInfoBean
import com.android.ttcjpaysdk.integrated.counter.component.config.PayType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPrePayParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.OptionShowInfoStorage
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPrePayCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreProcessCode
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreTradeConfirmParams
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Runs the step a pay method needs before paying (bind card, credit activation) and maps each
 * step's outcome to one CJUnifyPreProcessCode on [prePayCallback]. The single copy of the pre-pay
 * wrapper: the home page's older copy is left out of the build.
 */
class CJUnifyPrePayWrapper(activity: Activity, hostInfo: CJPayHostInfo?, val globalDataKey: Long = 0) {
    var prePayParams: CJUnifyPrePayParams? = null
    var prePayCallback: CJUnifyPrePayCallback? = null
    /**
     * Set by prePay before its step starts and read by both callbacks. An unknown action passes
     * the earlier value, which is null on the first call.
     */
    var processState: CJUnifyPrePayProcessState? = null
    var optionShowInfoStorage: OptionShowInfoStorage? = null

    val tag: String = "CJUnifyPreWrapper"

    /** Held weakly so this field does not keep the activity alive. */
    val contextRef: WeakReference<Activity> = WeakReference(activity)

    /** Every branch reports processState as it is when the result arrives, not when the step began. */
    private val bindCardCallback = object : CJUnifyPayBindCardProcess.CallBack {
        override fun onResult(status: CJUnifyPayBindCardProcess.BindCardStatus, token: String?, payParams: JSONObject?) {
            // Cleared first for every status, before the page hears, so a page that starts a new
            // step at once sees the process idle.
            bindCardProcess.isRunning = false
            when (status) {
                // The bind-card token becomes the confirm's token and payParams becomes its
                // processInfo, so the page can confirm right away.
                CJUnifyPayBindCardProcess.BindCardStatus.SUCCEED -> {
                    // Prefers the selected method's real asset and falls back to the params'
                    // selectAsset, the same order prePay uses.
                    val method = prePayParams?.currentSelectedMethod
                    // No method counts as not combined. For example, a single method whose
                    // bind_card_info is {"virtual_account":"1"} confirms with processType null. In
                    // combined pay, or with any other value or the "{}" default, processType is
                    // "bind_card".
                    val isCombinePay = method?.isCombinePay() ?: false
                    // Falls back to "{}" when any link in the chain is null.
                    val bindCardInfo = (method?.getRealAssetInfo() ?: prePayParams?.selectAsset)?.asset_extension_show_info
                        ?.jump_info?.param?.bind_card_info ?: "{}"
                    // A virtual account outside combined pay confirms without the bind-card process type
                    prePayCallback?.onResult(
                        CJUnifyPreProcessCode.SUCCESS_AND_PAY,
                        CJUnifyPreTradeConfirmParams(
                            token,
                            processType = if (!isCombinePay && safeCreate(bindCardInfo).optString("virtual_account") == "1") null else "bind_card",
                            processInfo = payParams
                        ),
                        null,
                        processState
                    )
                }
                // A failed bind keeps the current page and sends no confirm params and no message.
                CJUnifyPayBindCardProcess.BindCardStatus.FAILED ->
                    prePayCallback?.onResult(CJUnifyPreProcessCode.FAILED_BUT_KEEP, null, null, processState)
                // Cancel sends no params and no message, only the step's state.
                CJUnifyPayBindCardProcess.BindCardStatus.CANCEL ->
                    prePayCallback?.onResult(CJUnifyPreProcessCode.CANCEL, null, null, processState)
                // The card was bound but password setup failed: reload, still sending the bind_card info.
                CJUnifyPayBindCardProcess.BindCardStatus.SUCCEED_BUT_ADD_PWD_FAILED ->
                    prePayCallback?.onResult(
                        CJUnifyPreProcessCode.SUCCESS_AND_RELOAD_BUT_KEEP,
                        CJUnifyPreTradeConfirmParams(processType = "bind_card", processInfo = payParams),
                        null,
                        processState
                    )
            }
        }
    }

    private val creditPayActiveCallBack = object : CJUnifyPayCreditPayProcess.CJUnifyCreditPayCallback {
        override fun onActivationResult(status: CJUnifyPayCreditPayProcess.ActivationStatus, desc: String?, payToken: String?) {
            // Cleared for every status, matching prePay, which set it to true just before starting
            // the activation.
            creditPayProcess.isRunning = false
            when (status) {
                // Only a successful activation carries a token for the trade confirm.
                CJUnifyPayCreditPayProcess.ActivationStatus.ACTIVATE_SUCCEED ->
                    prePayCallback?.onResult(CJUnifyPreProcessCode.SUCCESS_AND_PAY, CJUnifyPreTradeConfirmParams(payToken), desc, processState)
                // Activated but the credit is not enough: reload and expand instead of paying.
                CJUnifyPayCreditPayProcess.ActivationStatus.ACTIVATE_SUCCEED_BUT_INSUFFICIENT ->
                    prePayCallback?.onResult(CJUnifyPreProcessCode.SUCCESS_AND_RELOAD_TO_EXPAND, null, desc, processState)
                // Cancel still passes the activation's desc as the message to show.
                CJUnifyPayCreditPayProcess.ActivationStatus.ACTIVATE_CANCEL ->
                    prePayCallback?.onResult(CJUnifyPreProcessCode.CANCEL, null, desc, processState)
                // Failure, timeout and an empty activation URL all map to FAILED_TO_EXPAND.
                CJUnifyPayCreditPayProcess.ActivationStatus.ACTIVATE_FAILED,
                CJUnifyPayCreditPayProcess.ActivationStatus.ACTIVATE_TIMEOUT,
                CJUnifyPayCreditPayProcess.ActivationStatus.ACTIVATE_URL_EMPTY ->
                    prePayCallback?.onResult(CJUnifyPreProcessCode.FAILED_TO_EXPAND, null, desc, processState)
            }
        }
    }

    /** These stay below the callback objects, because properties initialize in declaration order. */
    val bindCardProcess: CJUnifyPayBindCardProcess = CJUnifyPayBindCardProcess(activity, hostInfo, bindCardCallback)

    val creditPayProcess: CJUnifyPayCreditPayProcess = CJUnifyPayCreditPayProcess(activity, hostInfo, creditPayActiveCallBack)

    /**
     * A missing asset, show info or jump info all give "", which matches no action, so such a
     * tuple needs no pre-pay.
     */
    private fun action(tuple: CJUnifyPayMethodTuple?): String =
        tuple?.getRealAssetInfo()?.asset_extension_show_info?.jump_info?.action ?: ""

    /** Whether the method's jump action needs a step (card binding or credit activation/unlock) before paying. */
    fun needPrePay(tuple: CJUnifyPayMethodTuple?): Boolean =
        action(tuple) in listOf(JumpInfoBean.Action.CreditPayActive.value, JumpInfoBean.Action.BindCard.value, JumpInfoBean.Action.CreditPayUnlock.value)

    /**
     * Gives the same answer as needPrePay; the standard pay process's isStandardPay calls this
     * name.
     */
    fun isPrePayMethod(tuple: CJUnifyPayMethodTuple?): Boolean = needPrePay(tuple)

    /** A method of the SDK's own pay (not WeChat/Alipay) that pays after verifying, with no step first. */
    fun isPwdPay(tuple: CJUnifyPayMethodTuple?): Boolean =
        tuple != null && tuple.getPtCode() != PayType.WX.ptcode && tuple.getPtCode() != PayType.ALIPAY.ptcode && !needPrePay(tuple)

    /** Whether the cashier can pay with [tuple]: it has an asset that can pay now. */
    fun isCashierTupleValid(tuple: CJUnifyPayMethodTuple?): Boolean = tuple?.getRealAssetInfo()?.isEnable() == true

    /** Runs the step [params]' method needs; an action this wrapper has no step for fails back to the method list. */
    fun prePay(storage: OptionShowInfoStorage?, params: CJUnifyPrePayParams, callback: CJUnifyPrePayCallback?) {
        CJLogger.i(tag, "prePay")
        // Callback, params and storage are replaced on every call, so only the latest prePay's
        // callback hears a step's result.
        prePayCallback = callback
        prePayParams = params
        optionShowInfoStorage = storage
        // Same asset choice as the bind-card success branch; a null asset has no action and falls
        // to the else branch.
        val asset = params.currentSelectedMethod?.getRealAssetInfo() ?: params.selectAsset
        // For example, an action of "" or an unknown value answers FAILED_TO_EXPAND at once, with
        // processState left as it was.
        when (asset?.asset_extension_show_info?.jump_info?.action) {
            JumpInfoBean.Action.BindCard.value -> {
                // Set before the process starts, so a result delivered synchronously still reports
                // BIND_CARD.
                processState = CJUnifyPrePayProcessState.BIND_CARD
                bindCardProcess.startBindCard(params.currentSelectedMethod, params.processInfo, params.optionShowInfoList, params.selectAsset, null)
            }
            // Activation and unlock share one step and both report as CREDIT_PAY.
            JumpInfoBean.Action.CreditPayActive.value, JumpInfoBean.Action.CreditPayUnlock.value -> {
                processState = CJUnifyPrePayProcessState.CREDIT_PAY
                // Marked running here; creditPayActiveCallBack clears it for any status.
                creditPayProcess.isRunning = true
                creditPayProcess.startActivation(asset)
            }
            else -> callback?.onResult(CJUnifyPreProcessCode.FAILED_TO_EXPAND, null, null, processState)
        }
    }

    /** The type strings match the processType sent with the confirm after the step. */
    enum class CJUnifyPrePayProcessState(val type: String) {
        /**
         * prePay here sets only BIND_CARD and CREDIT_PAY.
         */
        BIND_CARD("bind_card"),
        ADD_PWD("add_pwd"),
        CREDIT_PAY("credit_pay"),
        DIRECT_BANK("direct_bank"),
        INCOME_PAY("income_pay"),
        BANK_RESIGN("bank_resign"),
        ACTIVE_AND_PAY("active_and_pay")
    }
}
