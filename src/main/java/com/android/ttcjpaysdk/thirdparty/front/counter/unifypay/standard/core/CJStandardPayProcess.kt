/*
 * Front object the V2 home page uses to run payments. It hands method checks to a
 * CJUnifyPrePayWrapper, and the trade confirm and query to a CJUnifyPayWrapper built with the same
 * activity, host info and extraParams map. A verify result set with updateVerifyResult is merged
 * into each startProcess's verifyParams; startPay clears it first. Results return through
 * ResultCallback, which calls the session callback, then the page's callback, then
 * processCallback. release detaches the pay wrapper's processCallback and drops the session
 * callback and the verify result.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.standard.core

import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyPayTradeConfirmBizContentParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.OptionShowInfoStorage
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.CJUnifyPayOperationManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPrePayWrapper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessCallback
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

/**
 * The standard pay process that the unified cashier home page (V2) drives: the pre-pay steps of a
 * method (bind card, set password, activation ...) through [prePayWrapper], and the trade confirm
 * with its query through the unified pay wrapper, over the session's adapter proxy.
 *
 * [callback] is told when the page's pre-verify state is used up (a payment reached its result).
 */
class CJStandardPayProcess(
    val activity: FragmentActivity,
    val dataManager: CJStandardPayData,
    val fragmentManager: CJPayFragmentManager?,
    val globalDataKey: Long,
    val adapterProxy: CJUnifyPayAdapterProxy?,
    val extraParams: HashMap<String, String>,
    private var callback: (() -> Unit)?,
    private val processCallback: CJUnifyPayProcessCallback?,
) {
    /**
     * Built with the same globalDataKey as this process, and with host info read from dataManager
     * once, at construction.
     */
    val prePayWrapper = CJUnifyPrePayWrapper(activity, dataManager.hostInfo, globalDataKey)

    /**
     * The start time is elapsedRealtime when this process is built, not when a payment starts.
     */
    private val payWrapper = CJUnifyPayWrapper(
        activity, dataManager.hostInfo, fragmentManager, extraParams, SystemClock.elapsedRealtime(), adapterProxy
    )

    /** The verify result (pwd, sms ...) to send with the next confirm; null when there is none. */
    private var verifyResult: JSONObject? = null

    /**
     * Stored only on the pay wrapper; this class keeps no copy of its own.
     */
    var optionShowInfoStorage: OptionShowInfoStorage?
        get() = payWrapper.optionShowInfoStorage
        set(value) {
            payWrapper.optionShowInfoStorage = value
        }

    var operationManager: CJUnifyPayOperationManager?
        get() = payWrapper.operationManager
        set(value) {
            payWrapper.operationManager = value
        }

    /** The params of the payment in progress (or the last one). */
    val processParams: CJUnifyPayProcessParams?
        get() = payWrapper.processParams

    /**
     * Replaces the callback given to the constructor; null means no one is told when a payment
     * reaches its result.
     */
    fun setCallback(callback: (() -> Unit)?) {
        this.callback = callback
    }

    /** A method that goes through a pre-pay step first: the page confirms it without pre-verify. */
    fun isStandardPay(tuple: CJUnifyPayMethodTuple?): Boolean = prePayWrapper.isPrePayMethod(tuple)

    /** A method paid with the pay password. */
    fun isTupleSupported(tuple: CJUnifyPayMethodTuple?): Boolean = prePayWrapper.isPwdPay(tuple)

    fun needPrePay(tuple: CJUnifyPayMethodTuple?): Boolean = prePayWrapper.needPrePay(tuple)

    /** Whether the cashier can pay with [tuple] as it stands. */
    fun checkMethodTuple(tuple: CJUnifyPayMethodTuple?): Boolean = prePayWrapper.isCashierTupleValid(tuple)

    /**
     * Kept until startPay or release clears it. startProcess does not clear it, so it is merged
     * again into every later startProcess.
     */
    fun updateVerifyResult(result: JSONObject?) {
        verifyResult = result
    }

    /**
     * Written straight to the pay wrapper's tradeConfirmParams; null leaves it empty.
     */
    fun setConfirmParams(params: CJUnifyPayTradeConfirmBizContentParams?) {
        payWrapper.tradeConfirmParams = params
    }

    /** Replaces the extra params sent along with the payment; null clears them. */
    fun setExtraParams(params: Map<String, String>?) {
        // Cleared and refilled in place, so anything holding this same map object sees the new
        // contents.
        extraParams.clear()
        params?.let { extraParams.putAll(it) }
    }

    /** A back press while a trade confirm is on its way is swallowed. */
    fun interceptBackPress(): Boolean = payWrapper.tradeConfirmRequesting

    /** Confirms the trade with the verified params: the verify result kept here goes with them. */
    fun startProcess(params: CJUnifyPayProcessParams, callback: CJUnifyPayProcessCallback) {
        // Each key overwrites the same key in verifyParams; for example, verifyParams {"a":1} with
        // result {"a":2} ends with a = 2.
        verifyResult?.let { result ->
            result.keys().forEach { key -> params.verifyParams.put(key, result.opt(key)) }
        }
        // Recorded before the wrapper starts, so dataManager names the method even if the start
        // fails at once.
        dataManager.methodTuple = params.tuple
        CJLogger.i(TAG, "startProcess ${params.tuple?.getPtCode()}")
        // The page's callback is wrapped so that the session callback and processCallback also
        // hear the final result.
        payWrapper.start(params, ResultCallback(callback))
    }

    /** Pays without a pre-verify result: third-party channels and the payment after a pre-pay step. */
    fun startPay(params: CJUnifyPayProcessParams, callback: CJUnifyPayProcessCallback) {
        // Dropped first, so a pre-verify result left from an earlier payment never goes into a
        // payment made without one.
        verifyResult = null
        startProcess(params, callback)
    }

    fun release() {
        // Only the pay wrapper's callback is detached; prePayWrapper keeps its stored callback.
        payWrapper.processCallback = null
        callback = null
        verifyResult = null
    }

    /** Passes every step on to the page; at the payment's result the pre-verify state is dropped first. */
    private inner class ResultCallback(private val target: CJUnifyPayProcessCallback) : CJUnifyPayProcessCallback by target {
        /**
         * Only onPayResult is overridden; every other method reaches target unchanged through
         * delegation, so processCallback hears only the final result.
         */
        override fun onPayResult(code: Int, extras: Map<String, String>?) {
            callback?.invoke()
            target.onPayResult(code, extras)
            processCallback?.onPayResult(code, extras)
        }
    }

    private companion object {
        const val TAG = "CJStandardPayProcess"
    }
}
