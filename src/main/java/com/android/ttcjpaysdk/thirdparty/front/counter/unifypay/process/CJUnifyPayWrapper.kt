/*
 * Runs one payment attempt in the unified cashier: it builds the confirm request, sends it through
 * the adapter proxy, and routes the answer to a query, a double check or the caller. start fills
 * the process parameters, records the attempt and calls tradeConfirm. tradeConfirm may sign the
 * request first, then requestTradeConfirm hands it to adapterProxy. The confirm callback picks the
 * next step from the response code. Trade query results come back through queryMode and are bound
 * into payResultProcess, which reports the final code to processCallback. The flag
 * tradeConfirmRequesting, sessionParams and the per-process entry in CJPayPaymentRequestManager
 * are shared across these steps and must be reset on every exit path.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import android.app.Activity
import android.os.SystemClock
import android.util.Log
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.CJPayTrackReport
import com.android.ttcjpaysdk.base.encrypt.CJEncryptScene
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
import com.android.ttcjpaysdk.base.ktextension.isNotNullOrEmpty
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.network.CJPayPaymentRequestManager
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.CertSignParams
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.base.utils.CJBasicCommonUtils
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.guide.UnifyPayGuideRouter
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyPayTradeConfirmBizContentParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyPayTradeConfirmRecord
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.CJUnifyPayCashierResultResponseBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeQueryResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.OptionShowInfoStorage
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.CJUnifyPayOperationManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessState
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayTradeConfirmCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayTradeQueryCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.mode.CJUnifyTradeQueryMode
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyHttpParamsUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.utils.JsonUtils
import org.json.JSONObject

/**
 * Holds the state of one payment session. Callers set processCallback indirectly through start,
 * and may set operationManager and optionShowInfoStorage before start; both are read there with
 * null-safe calls, so leaving them null only drops the extra fields they supply.
 */
class CJUnifyPayWrapper(
    val activity: Activity, val hostInfo: CJPayHostInfo?, fragmentManager: CJPayFragmentManager?, val extras: HashMap<String, String>, val startTime: Long, val adapterProxy: CJUnifyPayAdapterProxy?
) {
    /**
     * Context taken from the adapter once, at construction. processingPayment is called before
     * each confirm request, and activatePayment when the request answers or fails.
     */
    val cjContext = adapterProxy?.getContext()
    private val scene: CJEncryptScene = CJEncryptScene.TRADE_VERIFY

    var processParams: CJUnifyPayProcessParams? = null
    var processCallback: CJUnifyPayProcessCallback? = null
    var tradeConfirmParams: CJUnifyPayTradeConfirmBizContentParams? = null
    var tradeConfirmResp: ICJUnifyPayTradeConfirmResp? = null
    var queryExtParams: String? = null
    var operationManager: CJUnifyPayOperationManager? = null
    var optionShowInfoStorage: OptionShowInfoStorage? = null

    /**
     * Written on every start call and read on the next one to detect a repeat confirm within 30
     * seconds. The check only reports and logs; it never stops the request.
     */
    var latestConfirmRecord: CJUnifyPayTradeConfirmRecord? = null //记录最近一次确认请求，用于重复请求检查
    /**
     * Set to true only after the request is registered with CJPayPaymentRequestManager. While
     * true, further tradeConfirm calls return at once. It is cleared by onResponse, onFailure and
     * the trade query result.
     */
    var tradeConfirmRequesting = false

    /**
     * Parameters of the attempt in progress. They are set by start and cleared to null when the
     * flow moves to a query, double check, interception or error. Code CD005108 leaves them set,
     * and a button action of 11 hands a snapshot to onQueryEnd.
     */
    var sessionParams: CJUnifyPayProcessParams? = null
    fun updateSessionParams(params: CJUnifyPayProcessParams?) {
        sessionParams = params
        CJLogger.i(TAG, "sessionParams set null:" + (params == null))
    }

    /**
     * The double check is started only for confirm code CD002501. doubleCheckCallback receives
     * this wrapper so the check can continue the flow.
     */
    val doubleCheckProcess = CJUnifyPayDoubleCheckProcess(activity, hostInfo)
    val doubleCheckCallback = CJUnifyPayDoubleCheckProcess1(this)

    /**
     * Turns the final query data into a result code and passes it on to
     * processCallback.onPayResult. globalData is the first global entry whose adapterProxy is the
     * same instance as this wrapper's, or null when none matches.
     */
    val payResultProcess = CJUnifyPayPayResultProcess(
        activity, fragmentManager, object : CJUnifyPayPayResultProcess.CallBack {
            override fun onResult(code: Int, extras: Map<String, String>?) {
                CJLogger.i(TAG, "CJUnifyPayResultCallBack onResult, code is $code")
                processCallback?.onPayResult(code, extras)
            }
        }, startTime
    ).apply { globalData = CJUnifyPayGlobalData.globalDataMap.values.firstOrNull { it.adapterProxy === adapterProxy } }

    /**
     * Built on this wrapper, so trade queries read the current wrapper state, such as its process
     * info, when they run.
     */
    val verifyQueryParamsProvider = VerifyQueryParamsProvider(this)
    /**
     * Receives each trade query result. It clears the requesting flag, signals TRADE_QUERY_END,
     * and then either ends early on CD005008 or binds the response into payResultProcess.
     */
    val queryMode = CJUnifyTradeQueryMode(verifyQueryParamsProvider, object : CJUnifyTradeQueryMode.UnifyQueryResultCallBack {
        override fun onQueryResult(resp: ICJUnifyPayTradeQueryResp?) {
            CJLogger.i(TAG, "CJUnifyPayQueryCallback onResult ${resp?.code}  ${resp?.data?.trade_info?.status}")
            tradeConfirmRequesting = false
            processCallback?.onStateChange(CJUnifyPayProcessState.TRADE_QUERY_END)

            // For this code, only a bare cashier result carrying the current process info is sent
            // to onQueryEnd. payResultProcess is not touched and no pay result is reported.
            if ("CD005008" == resp?.code) {
                val cashierResultResponseBean = CJUnifyPayCashierResultResponseBean().apply {
                    this.code = resp?.code ?: ""
                    msg = resp?.data?.msg ?: ""
                    this.process_info = verifyQueryParamsProvider.getProcessInfo()
                }
                processCallback?.onQueryEnd("CD005008", cashierResultResponseBean, false, null)
                return
            }

            // 绑定查询结果
            val process = payResultProcess
            val payResultParams = CJUnifyPayPayResultProcess.PayResultParams()
            // The previous response, data and extras on the shared payResultProcess are replaced
            // before any handler runs. resultExtra is reset so no value carries over from an
            // earlier attempt.
            process.queryResp = resp
            process.queryData = resp?.data
            process.resultExtra = null
            process.extras = extras
            try {
                CJLogger.i(process.tag, "code: ${resp?.code} status: ${resp?.data?.trade_info?.status}")
                // Payment completion is marked on the context before the result is classified, so
                // it happens even when the response is null or failed.
                process.globalData?.adapterProxy?.getContext()?.completePayment()
                process.handleQueryData(resp?.data)
                // Guide fields are always reset. They become 1 and 2 only when a guide host exists
                // and tryShowGuide reports that a guide was shown; otherwise both are 0.
                if (process.guideHost != null) {
                    if (UnifyPayGuideRouter.tryShowGuide(process.context, process.queryData, process.extras)) {
                        process.guideShown = 1
                        process.guideState = 2
                    } else {
                        process.guideShown = 0
                        process.guideState = 0
                    }
                } else {
                    process.guideShown = 0
                    process.guideState = 0
                }
                // A missing response ends with result code 101 through the failure path. The
                // status switch and the toast below are skipped.
                if (resp == null) {
                    process.resultCode = 101
                    process.setFailInfo("\u7f51\u7edc\u8d85\u65f6", "0", process.resultCode.toString(), process.queryResp?.error?.msg)
                    process.notifyFailResult()
                    return
                }
                // A response that is not successful goes to handleErrorCode with its code and
                // returns early, so no toast is shown.
                if (!resp.isSuccess) {
                    process.handleErrorCode(resp.code)
                    return
                }
                // The status is mapped to a result. SUCCESS is a success, TIMEOUT gives 103, FAIL
                // gives 102, and PROCESSING or any other status, including null, is treated as
                // processing.
                when (resp.tradeStatus) {
                    "SUCCESS" -> process.handleSuccess()
                    "TIMEOUT" -> {
                        process.resultCode = 103
                        process.setFailInfo("\u652f\u4ed8\u8d85\u65f6", "0", process.resultCode.toString(), process.queryResp?.error?.msg)
                        process.notifyFailResult()
                    }
                    "FAIL" -> {
                        process.resultCode = 102
                        process.setFailInfo("\u652f\u4ed8\u5931\u8d25", "0", process.resultCode.toString(), process.queryResp?.error?.msg)
                        process.notifyFailResult()
                    }
                    "PROCESSING" -> process.handleProcessing()
                    else -> process.handleProcessing()
                }
                // The toast shows for 3000 ms and is reached only after a successful response has
                // been classified.
                val recommendOpenMsg = process.queryData?.recommendOpenMsg
                if (recommendOpenMsg.isNotNullOrEmpty()) {
                    CJPayBasicUtils.displayToast(process.context, recommendOpenMsg, 3000)
                }
            } catch (e: Exception) {
                CJBasicCommonUtils.logError("CJUnifyPayPayResultProcess#bindData", e)
                CJBasicCommonUtils.reportCatch("CJCatch", "CJUnifyPayPayResultProcess#bindData", e)
            }
        }
    }, adapterProxy)

    val TAG: String = "CJUnifyPayWrapper"

    // --------------------- public methods ---------------------
    fun start(params: CJUnifyPayProcessParams, callback: CJUnifyPayProcessCallback) {
        CJLogger.i(TAG, "start: method=${params.tuple?.realAssetInfo?.asset_meta_info?.uniqueSymbol}")
        updateSessionParams(params)
        processParams = params
        processCallback = callback
        val extraInfo = JSONObject()
        // Both values fall back to an empty string when the storage is missing or returns nothing,
        // so the keys are always present.
        extraInfo.safePut("option_index", optionShowInfoStorage?.optionShowInfo(params.tuple?.optionShowInfoList)?.option_index ?: "")
        extraInfo.safePut("promotion_scene", optionShowInfoStorage?.promotionScene(params.tuple?.optionShowInfoList) ?: "")
        // Added only when the operation manager gives a non-null status, written as "1" for true
        // and "0" for false.
        operationManager?.recommendChooseStatus()?.let { extraInfo.safePut("recommend_choose_status", if (it) "1" else "0") }
        params.extraInfo = extraInfo
        // The manager's options are appended to the list already in params. They are not replaced,
        // so calling start twice with the same params object adds them twice.
        operationManager?.let { manager ->
            if (manager.optionList().size > 0) {
                params.optionList.addAll(manager.optionList())
            }
        }
        // Example: the last record was made at time T and start runs at T+12000. Since 12000 <
        // 30000, a trade_confirm_frequently exception is reported and logged with the pwd field
        // trimmed from the earlier params, and the flow continues. At T+31000 nothing is reported.
        latestConfirmRecord?.apply {
            if (System.currentTimeMillis() - time < 30000) {
                CJReporter.reportException(CJPayCallBackCenter.getInstance().cjContext, "trade_confirm_frequently", 2, Error("same param " + false))
                CJLogger.i(TAG, "TradeConfirm Repeat Check: ${System.currentTimeMillis() - time},latestParams: ${requestParams?.let { JsonUtils.trimJsonField(it, "pwd") }},latestStackTrace: $stackTrace")
            }
        }
        // The stack trace of a new Error is saved so the next repeat report can show where this
        // call came from.
        latestConfirmRecord = CJUnifyPayTradeConfirmRecord(System.currentTimeMillis(), Log.getStackTraceString(Error("trace")), params.confirmParams)
        CJPayTrackReport.getInstance().start(CJPayTrackReport.Scenes.START_PAY_PROCESS.value, 0L)
        // If no confirm parameters can be built, the session is cleared and the caller is told the
        // process finished, without any request being sent.
        tradeConfirmParams = CJUnifyHttpParamsUtils.createTradeConfirmParams(activity, hostInfo, "bytepay.cashdesk.trade_confirm", params)
        tradeConfirmParams?.let {
            tradeConfirm(it, false, null, null)
        } ?: run {
            updateSessionParams(null)
            callback.onProcessFinish()
        }
    }

    /**
     * Sends one confirm request. The process id comes from tradeConfirmParams set in start, not
     * from bizParams. If CJPayPaymentRequestManager.addRequest refuses that id, nothing is sent
     * and only an error is logged.
     */
    fun tradeConfirm(bizParams: CJUnifyPayTradeConfirmBizContentParams, isDySign: Boolean, certSignParams: CertSignParams?, iCertCallback: ICertCallback?) {
        if (tradeConfirmRequesting) {
            CJLogger.i(TAG, "tradeConfirm requesting,  so return")
            return
        }
        CJLogger.i(TAG, "tradeConfirm ${bizParams.process_info}")
        // Without params from start there is nothing to confirm, so the process is finished at
        // once.
        val params = processParams ?: run {
            processCallback?.onProcessFinish()
            return
        }
        val processId: String = tradeConfirmParams?.process_info?.process_id ?: ""
        if (CJPayPaymentRequestManager.addRequest(processId)) {
            tradeConfirmRequesting = true
            processCallback?.onStateChange(CJUnifyPayProcessState.TRADE_CONFIRM_START)
            val requestStartTime = SystemClock.elapsedRealtime()
            val cjUnifyPayTradeConfirmCallback = object : CJUnifyPayTradeConfirmCallback {
                override fun onResponse(response: ICJUnifyPayTradeConfirmResp?) {
                    // Every exit from onResponse has already removed the request entry and cleared
                    // the flag. That has to happen first, because a handler below may start
                    // another tradeConfirm call.
                    cjContext?.activatePayment()
                    CJLogger.i(TAG, "tradeConfirm onResponse")
                    CJPayPaymentRequestManager.removeRequest(processId)
                    tradeConfirmRequesting = false
                    tradeConfirmResp = response
                    // Kept for later trade queries.
                    queryExtParams = response?.unifyCashierResult?.exts?.query_ext_params
                    processCallback?.onStateChange(CJUnifyPayProcessState.TRADE_CONFIRM_END)
                    extras["process_info"] = "${response?.unifyCashierResult?.process_info}"

                    val compareTime = System.currentTimeMillis()

                    // 检查是否被拦截
                    if (adapterProxy?.interceptTradeConfirmResp(params, response) == true) {
                        updateSessionParams(null)
                        processCallback?.onProcessFinish(response?.code, response)
                    } else if (adapterProxy?.handleInterceptedTradeConfirm(params, response, processCallback, activity, hostInfo, verifyQueryParamsProvider, object : CJUnifyPayTradeQueryCallback {
                            // Lets an intercepting handler announce its query start the same way
                            // the default branch does, including starting the heartbeat.
                            override fun onTradeQueryStart() {
                                processCallback?.onStateChange(CJUnifyPayProcessState.TRADE_QUERY_START)
                                queryMode.liveHeart?.let {
                                    System.currentTimeMillis()
                                    it.startHeartbeat()
                                }
                            }
                        }) == true) {
                        updateSessionParams(null)
                    } else {
                        try {
                            // The pass-through value is copied to processParams only when the
                            // response has one.
                            response?.processPassThrough?.apply { processParams?.processPassThrough = this }
                            var isQuery = false
                            var sessionParamsSnapshot: CJUnifyPayProcessParams? = null
                            // CD000000 and CA0000 start a query with the heartbeat, and CD002501
                            // starts a double check; both set isQuery. CD005108 changes nothing
                            // and keeps sessionParams. Every other code clears the session.
                            when (response?.unifyCashierResult?.code) {
                                "CD000000", "CA0000" -> {
                                    processCallback?.onStateChange(CJUnifyPayProcessState.TRADE_QUERY_START)
                                    updateSessionParams(null)
                                    queryMode.liveHeart?.let {
                                        System.currentTimeMillis()
                                        it.startHeartbeat()
                                    }
                                    isQuery = true
                                }
                                "CD005108" -> {
                                }
                                "CD002501" -> {
                                    // double check
                                    updateSessionParams(null)
                                    processCallback?.onStateChange(CJUnifyPayProcessState.DOUBLE_CHECK_START)
                                    doubleCheckProcess.startCheck(response?.unifyCashierResult, doubleCheckCallback)
                                    isQuery = true
                                }
                                else -> {
                                    // 按钮 action 为 11 时保留 sessionParams
                                    val button: CJPayButtonInfo? = response?.unifyCashierResult?.button_info
                                    // The snapshot is taken before updateSessionParams(null),
                                    // because afterwards sessionParams is already null.
                                    if (button?.action == 11) {
                                        sessionParamsSnapshot = sessionParams
                                    }
                                    updateSessionParams(null)
                                }
                            }
                            // Called once for every code branch, including the empty CD005108
                            // branch, so the caller always learns the cashier code and whether a
                            // query or check is now running.
                            processCallback?.onQueryEnd(response?.unifyCashierResult?.code, response, isQuery, sessionParamsSnapshot)
                        } catch (e: Exception) {
                            CJBasicCommonUtils.logError("CJUnifyPayWrapper#doQuery", e)
                            CJBasicCommonUtils.reportCatch("CJCatch", "CJUnifyPayWrapper#doQuery", e)
                            updateSessionParams(null)
                            processCallback?.onQueryEnd()
                        }
                    }
                    // Reporting runs after the intercepted and non-intercepted paths alike. The
                    // duration uses elapsedRealtime, so changes to the wall clock do not affect
                    // it.
                    val duration = SystemClock.elapsedRealtime() - requestStartTime
                    val isSuccess = response?.isSuccess ?: false
                    val code = response?.code ?: ""
                    val cashierCode = response?.unifyCashierResult?.code ?: ""
                    val msg = response?.unifyCashierResult?.hint_info?.status_msg ?: ""
                    val logId = response?.logId
                    reportTradeConfirm(duration, code, cashierCode, msg, logId, isSuccess)
                }

                // Same cleanup order as onResponse, then the process finishes with the failure
                // code. There is no query or double check on this path.
                override fun onFailure(code: String?, msg: String?) {
                    cjContext?.activatePayment()
                    CJLogger.i(TAG, "tradeConfirm onFailure")
                    CJPayPaymentRequestManager.removeRequest(processId)
                    tradeConfirmRequesting = false
                    processCallback?.onStateChange(CJUnifyPayProcessState.TRADE_CONFIRM_END)
                    processCallback?.onProcessFinish(code)
                    val duration = SystemClock.elapsedRealtime() - requestStartTime
                    reportTradeConfirm(duration = duration, code = code ?: "", cashierCode = "", msg = msg ?: "", logId = null, isSuccess = false)
                }
            }
            // The serialized biz content is passed to the sign callback alongside the request
            // JSON.
            val biz = bizParams.toJsonString()
            // The request carries the merchant and app of the order.
            val jsonObject = CJUnifyHttpParamsUtils.buildTradeConfirmJson("bytepay.cashdesk.trade_confirm", bizParams, processParams?.getMerchantId(), processParams?.getAppId())
            // Marked before either branch, so it covers both the signed request and the direct
            // one.
            cjContext?.processingPayment()
            // With signing, the request is handed to the sign service together with everything
            // needed to send it afterwards. If the service is not registered, the request is sent
            // at once with the fixed part_cosign_data value shown and an empty factor id.
            if (isDySign) {
                val service: ICJPayDyVerifyService? = CJPayServiceManager.getInstance().getIService(ICJPayDyVerifyService::class.java)
                val tradeConfirmSignCallback = TradeConfirmSignCallback(iCertCallback,this, certSignParams, params, jsonObject, cjUnifyPayTradeConfirmCallback, biz)
                if (service != null) {
                    service.certSign(activity, tradeConfirmSignCallback)
                } else {
                    CJLogger.i(TAG, "ICJPayDyVerifyService is null")
                    requestTradeConfirm(params, jsonObject, cjUnifyPayTradeConfirmCallback, "000000", "")
                }
            } else {
                // Without signing, both optional sign fields stay empty, so requestTradeConfirm
                // adds neither of them.
                requestTradeConfirm(params, jsonObject, cjUnifyPayTradeConfirmCallback, "", "")
            }
        } else {
            CJLogger.e(TAG, "tradeConfirm addRequest true")
        }
    }

    /**
     * Adds the sign fields to the request JSON only when they are non-empty, then lets the adapter
     * send it. When adapterProxy is null, no request is made and the callback is never invoked.
     */
    fun requestTradeConfirm(params: CJUnifyPayProcessParams, jsonObject: JSONObject, cjUnifyPayTradeConfirmCallback: CJUnifyPayTradeConfirmCallback, partCosignData: String, signFactorId: String) {
        if (partCosignData.isNotEmpty()) {
            jsonObject.put("part_cosign_data", partCosignData)
        }
        if (signFactorId.isNotEmpty()) {
            jsonObject.put("sign_factor_id", signFactorId)
        }
        adapterProxy?.doTradeConfirm(params, jsonObject, hostInfo, cjUnifyPayTradeConfirmCallback)
    }

    /**
     * Sends two events for each confirm: error details and timing. The cashier code takes the
     * place of the outer code whenever it is non-empty. For example, code "A1" with cashier code
     * "" reports "A1", and with cashier code "B2" it reports "B2".
     */
    fun reportTradeConfirm(duration: Long, code: String, cashierCode: String, msg: String, logId: String?, isSuccess: Boolean) {
        var errorCode = code
        errorCode.takeIf { cashierCode.isNotEmpty() }?.apply {
            errorCode = cashierCode
        }
        val assetInfoBean = processParams?.tuple?.realAssetInfo
        // 上报错误信息
        val errorInfoParams = mutableMapOf(
            "error_code" to errorCode, "error_msg" to msg, "is_choose_direct_bank" to (if (assetInfoBean?.isRealDirectBank() == true) "1" else "0"), "choosed_direct_bank_campaign_info" to (if (assetInfoBean?.isRealDirectBank() == true && !assetInfoBean?.ext_info?.direct_bank_campaign_info.isNullOrBlank()) assetInfoBean?.let { if (it.assetType.isNullOrBlank()) "" else "${it.assetType},${it.ext_info.direct_bank_campaign_info}" } else "")
        )
        CJUnifyPayEventUtils.reportEvent("wallet_cashier_confirm_error_info", errorInfoParams)
        // 埋点上报耗时
        val params = mutableMapOf<String, Any>(
            "result" to if (isSuccess) 1 else 0, "is_success" to if (isSuccess) "0" else "1",  "code" to errorCode, "msg" to msg, "log_id" to (logId ?: ""), "time" to duration.toString()
        )
        CJUnifyPayEventUtils.reportEvent("wallet_rd_trade_confirm_time", params)
    }

    /**
     * Passed with the sign parameters into TradeConfirmSignCallback when a signed confirm is
     * requested.
     */
    interface ICertCallback {
        fun showLoading()
    }
}
