/*
 * Collects a payment's result code and extras and hands them to the page's CallBack. Each handle
 * method sets resultCode and may write failure fields into resultExtra through setFailInfo. It
 * then calls notifyResult, which merges extras and resultExtra into a fresh map. An observer is
 * registered with EventManager at construction, and only reset unregisters it, so reset has to be
 * called once the process is done.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import android.app.Activity
import android.content.Context
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.CJUnifyPayTradeQueryBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeQueryResp
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/**
 * Turns the final trade query into the payment's result code for the page: 0 success, 101 no
 * answer (network timeout), 102 failed, 103 timed out (also when the trade was still processing
 * when the queries ran out). Extras carry the trade and, for a failure, why.
 */
class CJUnifyPayPayResultProcess(
    val context: Activity,
    val fragmentManager: CJPayFragmentManager?,
    private val callBack: CallBack,
    val startTime: Long,
) {
    val tag = "CJUnifyPayPayResultProcess"

    interface CallBack {
        fun onResult(code: Int, extras: Map<String, String>?)
    }

    /** The page's own params for showing a result. */
    class PayResultParams

    var globalData: CJUnifyPayGlobalData? = null
    var queryResp: ICJUnifyPayTradeQueryResp? = null
    var queryData: CJUnifyPayTradeQueryBean.QueryData? = null
    /**
     * Created lazily by handleQueryData or setFailInfo; it is merged after extras, so its keys win
     * over the same keys there.
     */
    var resultExtra: HashMap<String, String>? = null
    var extras: HashMap<String, String>? = null
    /** The page that shows the after-pay guide; none is set by default. */
    var guideHost: Context? = null
    var guideShown = 0
    var guideState = 0
    /**
     * Stays -1 until a handle method runs; notifyResult sends whatever value it holds at that
     * moment.
     */
    var resultCode = -1

    /**
     * Declared above the init block, so it already exists when init registers it; properties and
     * init run in declaration order.
     */
    private val observer = CJUnifyPayPayResultObserver(this)

    init {
        EventManager.register(observer)
    }

    /** Keeps the queried trade for the result's extras. */
    fun handleQueryData(data: CJUnifyPayTradeQueryBean.QueryData?) {
        // No data, or data without trade_info, leaves resultExtra untouched.
        val trade = data?.trade_info ?: return
        val extra = resultExtra ?: HashMap<String, String>().also { resultExtra = it }
        extra["trade_no"] = trade.trade_no
        extra["out_trade_no"] = trade.out_trade_no
        extra["trade_status"] = trade.status
    }

    fun setFailInfo(failMsg: String, isSuccess: String, code: String, errorMsg: String?) {
        // A null errorMsg is stored as an empty string, so every value put in the map is non-null.
        val extra = resultExtra ?: HashMap<String, String>().also { resultExtra = it }
        extra["fail_msg"] = failMsg
        extra["is_success"] = isSuccess
        extra["code"] = code
        extra["error_msg"] = errorMsg ?: ""
    }

    fun handleSuccess() {
        resultCode = 0
        notifyResult()
    }

    /** The queries ran out while the trade was still processing: it timed out for the page. */
    fun handleProcessing() {
        resultCode = 103
        // The fail code is resultCode as text, so code reads "103"; error_msg comes from the last
        // query answer and is empty when there is none.
        setFailInfo("\u652f\u4ed8\u5904\u7406\u4e2d", "0", resultCode.toString(), queryResp?.error?.msg)
        notifyFailResult()
    }

    /** The query itself failed with [code]: the payment failed. */
    fun handleErrorCode(code: String?) {
        resultCode = 102
        // A null code becomes ""; fail_msg and error_msg both take the query answer's error msg,
        // or "" without one.
        setFailInfo(queryResp?.error?.msg ?: "", "0", code ?: "", queryResp?.error?.msg)
        notifyFailResult()
    }

    fun notifyFailResult() = notifyResult()

    /** "Pay after use" finished: the payment is done. */
    fun onFinishPayAfterUse() {
        handleSuccess()
    }

    private fun notifyResult() {
        CJLogger.i(tag, "result $resultCode")
        // A new map is built on every call, so the map the page receives is never resultExtra
        // itself.
        val result = HashMap<String, String>()
        extras?.let { result.putAll(it) }
        resultExtra?.let { result.putAll(it) }
        callBack.onResult(resultCode, result)
    }

    fun reset() {
        EventManager.unregister(observer)
    }
}
