/*
 * Runs one unified-cashier payment from confirm to result. start stores the parameters and
 * callback, logs start calls that come close together, builds the trade-confirm body and posts it;
 * the response handler then branches on the payment type and the cashier result code. The "wx" and
 * "alipay" types hand the channel data to the WeChat or Alipay service, through an SDK or an H5
 * page. Other types can start polling the trade query, open a double check whose success re-posts
 * the confirm, or report done or error. The fields set by start, the last confirm response and the
 * in-flight flag are shared by every callback object below, so start must run first.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.app.Activity
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.CJPayPerformance
import com.android.ttcjpaysdk.base.CJPayTrackReport
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.CustomizedConfig
import com.android.ttcjpaysdk.base.service.ICJPayAliPaymentService
import com.android.ttcjpaysdk.base.service.ICJPayBasisPaymentService
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.service.ICJPayH5Service
import com.android.ttcjpaysdk.base.service.ICJPayWXPaymentService
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayH5LynxUtil
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.thirdparty.data.CJPayProcessInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.dypay.DyPayUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.dypay.bean.DyPayData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyPayTradeConfirmBizContentParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyPayTradeConfirmRecord
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.CJUnifyPayTradeConfirmBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.CJUnifyPayTradeConfirmDataBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.CJUnifyPayTradeQueryBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPayDoubleCheckProcess
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPayPayResultProcess
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.CJUnifyPayThirdPayProcess
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.DoubleCheckGuideUrlCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.DyVerifyCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.ThirdPayResultCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyDoubleCheckResult
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessState
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.mode.CJUnifyTradeQueryMode
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.mode.CJUnifyTradeQueryReqParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyHttpParamsUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyPayAssetInfoUtils
import com.android.ttcjpaysdk.thirdparty.verify.base.VerifyBaseManager
import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.utils.JsonUtils
import com.bytedance.memoryx.StringBuilderCache

import org.json.JSONObject

/**
 * The activity and hostInfo are passed to each sub-process built below. sharedParams is handed to
 * the pay-result process on every query result, and createTime is forwarded to that process
 * unchanged.
 */
internal class CJUnifyPayWrapper(private val activity: Activity, private val hostInfo: CJPayHostInfo, private val fragmentManager: CJPayFragmentManager?, private val sharedParams: HashMap<String, String>, private val createTime: Long) {

    companion object {
        private const val TAG = "CJUnifyPayWrapper"
    }

    /**
     * Set by start and read by tradeConfirm and verifyQueryParams; if it is still null when
     * tradeConfirm runs, an error is reported and nothing is posted.
     */
    private var processParams: CJUnifyPayProcessParams? = null
    /**
     * Receives every state change and every outcome; all calls are null-safe, so events before
     * start are dropped.
     */
    private var processCallback: CJUnifyPayProcessCallback? = null
    /**
     * Kept after start so that a successful double check can re-send the same body with the
     * double-check request added.
     */
    private var bizContentParams: CJUnifyPayTradeConfirmBizContentParams? = null

    /**
     * Last confirm response, stored before it is handled so that a query started from it reads its
     * process_info.
     */
    private var tradeConfirmBean: CJUnifyPayTradeConfirmBean? = null
    /**
     * Copied from pendingRepeatFlag on each start; when true, a confirm response within 20 s of
     * tradeConfirmEndTime is reported as a suspected repeat payment.
     */
    private var repeatPayFlag = false
    /**
     * Guards against overlapping confirms; set just before the post and cleared in onSuccess,
     * onFailure and when a query result arrives.
     */
    private var tradeConfirmRequesting = false

    private val doubleCheckProcess = CJUnifyPayDoubleCheckProcess(activity, hostInfo)
    private val doubleCheckCallback = object : CJUnifyPayDoubleCheckProcess.IDoubleCheckCallback {
        // Attaches the double-check request, sets req_type to "16" and posts the confirm again; if
        // start never built a body, an error is reported. The re-post is dropped while an earlier
        // confirm is still in flight.
        override fun onDoubleCheckSuccess(req: CJUnifyPayTradeConfirmBizContentParams.DoubleCheckReq?) {
            CJLogger.i(TAG, "doubleCheckCallback onSuccess")
            processCallback?.onStateChanged(CJUnifyPayProcessState.DOUBLE_CHECK_SUCCESS)
            bizContentParams?.double_check_req = req
            bizContentParams?.req_type = "16"
            bizContentParams?.let { tradeConfirm(it) } ?: run {
                processCallback?.onTradeConfirmError()
            }
        }

        // A failed double check ends the flow here; nothing is re-posted.
        override fun onDoubleCheckFail(result: CJUnifyDoubleCheckResult, msg: String?) {
            CJLogger.i(TAG, "doubleCheckCallback onFail enum:$result, msg:$msg")
            processCallback?.onStateChanged(CJUnifyPayProcessState.DOUBLE_CHECK_FAILED)
            processCallback?.onDoubleCheckFail(result, msg)
        }
    }

    /**
     * Cleared on almost every terminal branch of the confirm handling, but kept on the "CD005108"
     * branch and on a successful "CA0000" response that reaches no clearing branch.
     */
    private var sessionParams: CJUnifyPayProcessParams? = null
        set(value) {
            field = value
            CJLogger.i(TAG, "sessionParams set null:${value == null}")
        }

    /**
     * Its value is copied into repeatPayFlag on each start and appears in the message of the
     * frequency report.
     */
    private var pendingRepeatFlag = false
    /**
     * The previous start's body, time and stack trace, checked by the 30-second frequency rule.
     */
    private var tradeConfirmRecord: CJUnifyPayTradeConfirmRecord? = null

    /**
     * Read when the query runs, not when it is built, so values come from the latest processParams
     * and confirm response; missing values fall back to empty strings.
     */
    private val verifyQueryParams = object: CJUnifyTradeQueryReqParams {
        override fun getAppId(): String = processParams?.counterResponse?.merchant_info?.app_id ?: ""
        override fun getMerchantId(): String = processParams?.getMerchantId() ?: ""
        override fun getProcessInfo(): CJPayProcessInfo {
            // Falls back to a new, empty CJPayProcessInfo when no confirm response or process_info
            // is present.
            val processInfo = tradeConfirmBean?.unifyCashierResult?.process_info ?: CJPayProcessInfo()
            CJLogger.i(TAG, "getProcessInfo ${processInfo.toJson()}")
            return processInfo
        }
        override fun getIntegratedProcessInfo(): String {
            val processInfo: String = processParams?.integratedProcessInfo ?: ""
            CJLogger.i(TAG, "getIntegratedProcessInfo $processInfo")
            return processInfo
        }
        override fun getTradeNo(): String = processParams?.getTradeNo() ?: ""
        // Defaults to 5 seconds when the counter response has no query_result_time_s.
        override fun getQueryIntervalSeconds(): Int = processParams?.counterResponse?.cashdesk_show_conf?.query_result_time_s ?: 5
        override fun getQueryPath(): String = "tp.cashier.trade_query"
    }

    private val queryCallback = object : CJUnifyTradeQueryMode.UnifyQueryResultCallBack {
        // Clears the in-flight flag and signals the end of the query. The query bean and its data
        // then go to payResultProcess, with payResultParams set to null, and that process settles
        // the result and reports through payResultCallBack.
        override fun onQueryResult(fetchData: CJUnifyPayTradeQueryBean?) {
            CJLogger.i(TAG, "queryCallback onResult ${fetchData?.code}  ${fetchData?.data?.trade_info?.status}")
            tradeConfirmRequesting = false
            processCallback?.onStateChanged(CJUnifyPayProcessState.TRADE_QUERY_END)
            val process = payResultProcess
            CJUnifyPayPayResultProcess.PayResultParams()
            process.tradeQueryBean = fetchData
            process.tradeQueryData = fetchData?.data
            process.payResultParams = null
            process.sharedParams = sharedParams
            process.handleQueryResult(fetchData)
        }
    }
    /**
     * Built once and reused; started from the "CD000000" branch and from the third-party
     * onQueryStart callback.
     */
    private val tradeQueryMode = CJUnifyTradeQueryMode(verifyQueryParams, queryCallback)

    private val payResultCallBack = object :CJUnifyPayPayResultProcess.CallBack {
        // The log message is passed as a lambda to trackPayResult; the code and params go on to
        // processCallback unchanged.
        override fun onPayResult(result:Int, params: Map<String, String>?) {
            DyPayUtils.trackPayResult {
                "payResultCallBack onResult, code is $result"
            }
            processCallback?.onPayResult(result, params)
        }
    }
    /**
     * Gets a fresh DyPayData; its outcome comes back through payResultCallBack.
     */
    private val payResultProcess = CJUnifyPayPayResultProcess(activity, fragmentManager, DyPayData(),payResultCallBack, createTime)

    /**
     * Shares verifyQueryParams with the query mode. onQueryStart starts the same trade-query
     * polling as the "CD000000" branch, while onPayResult passes a result straight to
     * processCallback without a query.
     */
    private val thirdPayProcess =
        CJUnifyPayThirdPayProcess(activity, hostInfo, verifyQueryParams, object : CJUnifyPayThirdPayProcess.ThirdPayCallback {

            override fun onQueryStart() {
                processCallback?.onStateChanged(CJUnifyPayProcessState.TRADE_QUERY_START)
                tradeQueryMode.start()
            }

            override fun onPayResult(result: Int, params: Map<String, String>?) {
                processCallback?.onPayResult(result, params)
            }
        })

    /**
     * The parameters and callback are stored before recordTradeConfirm and tradeConfirm, which
     * read them. If createTradeConfirmParams returns null, the session is cleared and
     * onTradeConfirmError is called without any request.
     */
    fun start(payParams: CJUnifyPayProcessParams, callback: CJUnifyPayProcessCallback) {
        // Logs the asset id of the selected sub-asset, or null when no asset info is present.
        CJLogger.i(TAG, "start: method=${payParams.payMethod?.realAssetInfo?.let { CJUnifyPayAssetInfoUtils.getSelectedSubAsset(it) }?.asset_meta_info?.asset_id}")
        sessionParams = payParams
        processParams = payParams
        processCallback = callback
        recordTradeConfirm(payParams)

        CJPayTrackReport.getInstance().start(CJPayTrackReport.Scenes.START_PAY_PROCESS.value, 0)
        bizContentParams = CJUnifyHttpParamsUtils.createTradeConfirmParams(activity, hostInfo, "bytepay.cashdesk.trade_confirm", payParams)
        bizContentParams?.let {
            tradeConfirm(it)
        } ?: run {
            sessionParams = null
            callback.onTradeConfirmError()
        }
    }

    /**
     * If the previous start was less than 30000 ms ago, reports a "trade_confirm_frequently"
     * exception and logs the gap, the previous body with its "pwd" field trimmed, and the previous
     * stack trace. Example: a start 12000 ms after the last one is reported; one 30000 ms after it
     * is not. The record is replaced either way.
     */
    private fun recordTradeConfirm(payParams: CJUnifyPayProcessParams) {
        val latestRecord = tradeConfirmRecord
        if (latestRecord != null && System.currentTimeMillis() - latestRecord.time < 30000) {
            val exception = Error("same param $pendingRepeatFlag")
            CJReporter.reportException(CJPayCallBackCenter.getInstance().cjContext, "trade_confirm_frequently", 2, exception) // 上报逻辑
            CJLogger.i(TAG,
                "TradeConfirm Repeat Check: ${System.currentTimeMillis() - latestRecord.time}," +
                        "latestParams: ${latestRecord.bizContent?.let { JsonUtils.trimJsonField(it, "pwd") }}," +
                        "latestStackTrace: ${latestRecord.stackTrace}")
        }

        val bizContent = payParams.bizContent
        // The stack trace of the current call is stored so that the next close-together start can
        // log where this one came from.
        tradeConfirmRecord = CJUnifyPayTradeConfirmRecord(
            bizContent,
            System.currentTimeMillis(),
            Log.getStackTraceString(Error("trace"))
        )
        // 本次TradeConfirm是否为重复支付
        repeatPayFlag = pendingRepeatFlag
    }

    /**
     * A second call while a confirm is in flight returns silently, with no callback, so each
     * session has at most one outstanding confirm.
     */
    private fun tradeConfirm(req: CJUnifyPayTradeConfirmBizContentParams) {
        if (tradeConfirmRequesting) {
            CJLogger.i(TAG, "tradeConfirm requesting,  so return")
            return
        } else {
            CJLogger.i(TAG, "tradeConfirm ${req.process_info?.process_id}")
        }
        // This local non-null copy shadows the field and is passed to both the request map and the
        // response handler.
        val processParams = this.processParams ?: run {
            processCallback?.onTradeConfirmError()
            return
        }
        tradeConfirmRequesting = true
        processCallback?.onStateChanged(CJUnifyPayProcessState.TRADE_CONFIRM_START)

        // The biz JSON carries the session and trade ids. It is wrapped in the request map, then
        // in the form for the "tp.cashier.trade_confirm" method with the merchant id, and posted
        // to the gateway URL with its headers.
        val bizParam = CJUnifyHttpParamsUtils.buildTradeConfirmJson("bytepay.cashdesk.trade_confirm", req, this.processParams?.getSessionId(), this.processParams?.getTradeId())
        val postParam = CJUnifyHttpParamsUtils.buildTradeConfirmRequestMap(processParams, bizParam, this.hostInfo) // 请求json
        val url = CJUnifyHttpParamsUtils.getRequestUrl(true, "/gateway-cashier2/tp/cashier/trade_confirm") // 请求URL
        // elapsedRealtime measures the request time and is not affected by changes to the wall
        // clock.
        val startTime = SystemClock.elapsedRealtime()
        CJPayNetworkManager.postForm(
            url,
            CJUnifyHttpParamsUtils.buildTradeConfirmMap("tp.cashier.trade_confirm", this.processParams?.getMerchantId() ?: "", this.processParams?.getMerchantId() ?: "", postParam),
            CJPayParamsUtils.getNetHeaderData(url, "tp.cashier.trade_confirm", null),
            object: ICJPayNetWorkCallback<CJUnifyPayTradeConfirmBean> {

                private fun reportConfirmError(code: String, errMsg: String) {
                    CJUnifyPayEventUtils.report("wallet_cashier_confirm_error_info", mutableMapOf(
                        "error_code" to code,
                        "error_msg" to errMsg
                    ))
                }

                // time is the number of milliseconds from the post to the response; a null logId
                // is sent as an empty string.
                private fun reportTradeConfirmTime(isSuccess: Boolean, code: String, msg: String, logId: String?, time: Long) {
                    CJUnifyPayEventUtils.report("wallet_rd_trade_confirm_time", mutableMapOf(
                        "result" to if (isSuccess) 1 else 0,
                        "is_success" to if (isSuccess) "0" else "1",
                        "code" to code,
                        "msg" to msg,
                        "log_id" to (logId ?: ""),
                        "time" to time.toString()
                    ))
                }

                // The sub-status wins when it is non-empty. Example: status "CA0000" with
                // sub-status "CD002501" is reported as "CD002501", and an empty sub-status reports
                // "CA0000".
                private fun reportTradeConfirmResult(isSuccess: Boolean, status: String, subStatus: String, textInfo: String, logId: String?, time: Long) {
                    val confirmStatus = if (subStatus.isEmpty()) status else subStatus
                    reportConfirmError(confirmStatus, textInfo)
                    reportTradeConfirmTime(isSuccess, confirmStatus, textInfo, logId, time)
                }

                // Order matters: clear the flag, store the bean, signal the end of the confirm,
                // then handle the response, which may start a query, a third-party payment or a
                // double check. The repeat-payment check and the reporting come last.
                override fun onSuccess(fetchData: CJUnifyPayTradeConfirmBean?) {
                    CJLogger.i(TAG, "tradeConfirm onResponse")
                    tradeConfirmRequesting = false
                    tradeConfirmBean = fetchData
                    processCallback?.onStateChanged(CJUnifyPayProcessState.TRADE_CONFIRM_END)
                    handleTradeConfirmResp(fetchData, processParams)
                    if (System.currentTimeMillis() - VerifyBaseManager.tradeConfirmEndTime < 20 * 1000
                        && repeatPayFlag
                    ) {
                        CJReporter.reportException(CJPayCallBackCenter.getInstance().cjContext,
                            "suspected_repeat_pay",
                            1,
                            (System.currentTimeMillis() - VerifyBaseManager.tradeConfirmEndTime).toString()
                        )
                    }
                    // A null response is reported as a failure with empty codes;
                    // handleTradeConfirmResp has already reported it as an error.
                    fetchData ?: run {
                        reportTradeConfirmResult(false, "", "", "", null, SystemClock.elapsedRealtime() - startTime)
                        return
                    }
                    // isSuccess is true only when data is present and the cashier code is
                    // "CD000000". Example: "CA0000" with "CD002501" is reported with false.
                    if (fetchData.code == "CA0000") {
                        val time = SystemClock.elapsedRealtime() - startTime
                        val isSuccess = tradeConfirmBean?.data?.let { tradeConfirmBean?.unifyCashierResult?.code == "CD000000" } ?: false
                        val status = fetchData.code ?: ""
                        val subStatus = fetchData.unifyCashierResult?.code ?: ""
                        val statusMsg = fetchData.unifyCashierResult?.hint_info?.status_msg ?: ""
                        val logId = fetchData.log_id
                        reportTradeConfirmResult(isSuccess, status, subStatus, statusMsg, logId, time)
                    } else {
                        val status = fetchData.code ?: ""
                        val subStatus = fetchData.unifyCashierResult?.code ?: ""
                        val statusMsg = fetchData.unifyCashierResult?.hint_info?.status_msg ?: ""
                        val logId = fetchData.log_id
                        val time = SystemClock.elapsedRealtime() - startTime
                        reportTradeConfirmResult(false, status, subStatus, statusMsg, logId, time)
                    }
                }

                // Stamps tradeConfirmEndTime first. Any code other than "CA0000", or a response
                // with no data, clears the session and reports the code and bean as an error.
                private fun handleTradeConfirmResp(confirmData: CJUnifyPayTradeConfirmBean?, payParams: CJUnifyPayProcessParams) {
                    VerifyBaseManager.tradeConfirmEndTime = System.currentTimeMillis()
                    if (confirmData?.code != "CA0000") {
                        sessionParams = null
                        processCallback?.onTradeConfirmError(confirmData?.code, confirmData)
                        return
                    }
                    val data = confirmData.data ?: run {
                        sessionParams = null
                        processCallback?.onTradeConfirmError(confirmData.code, confirmData)
                        return
                    }
                    // For "wx" and "alipay" the session is cleared and every path returns inside
                    // the branch. Any other ptCode falls through to the result-code dispatch.
                    val ptCode = payParams.payMethod?.ptCode
                    when (ptCode) {
                        // WeChat and Alipay are paid through their own SDKs or H5 pages
                        "wx", "alipay" -> {
                            sessionParams = null
                            try {
                                val payInfo = data.pay_params
                                if (payInfo != null) {
                                    // Parses the channel data from the payInfo.data string. A null
                                    // or malformed string makes JSONObject throw, and the catch
                                    // below turns that into onTradeConfirmError.
                                    payInfo.channelData = CJPayJsonParser.fromJson(JSONObject(payInfo.data ?: ""), CJUnifyPayTradeConfirmDataBean.ChannelData::class.java)
                                    val process = thirdPayProcess
                                    CJLogger.i("UnifyThirdPayProcess", "executeThirdPay payType: $ptCode")
                                    process.payParams = payInfo
                                    val channelData = payInfo.channelData
                                    val onPayResultCallback = ThirdPayResultCallback(process)
                                    // The WeChat path runs only when the channel data has a
                                    // non-empty app_id and the WeChat service reports WeChat as
                                    // installed for that id.
                                    if (ptCode == "wx") {
                                        val appId = channelData?.app_id
                                        if (!TextUtils.isEmpty(appId)) {
                                            val wxService = CJPayServiceManager.getInstance().getIService(ICJPayWXPaymentService::class.java)
                                            if (wxService != null && !wxService.isWXUnInstalled(process.context, appId)) {
                                                CJLogger.i("UnifyThirdPayProcess", "executeWXPay tradeType:${payInfo.trade_type}")
                                                // "MWEB" with a mweb_url opens an H5 page and
                                                // "MINIH5" opens a mini-app H5 page, each setting
                                                // the callback center's result code to 0. Any other
                                                // trade type builds
                                                // {"data":{"sdk_info":…,"pay_way":1}} and calls the
                                                // SDK pay with the trade type.
                                                if ("MWEB" == payInfo.trade_type && !TextUtils.isEmpty(channelData?.mweb_url)) {
                                                    CJPayServiceManager.getInstance().getIService(ICJPayH5Service::class.java)
                                                        ?.openH5ForWXPay(process.context, JSONObject(payInfo.data), CJPayHostInfo.toJson(process.hostInfo))
                                                    CJPayCallBackCenter.getInstance().setResultCode(0)
                                                } else if (payInfo.trade_type == "MINIH5") {
                                                    if (!TextUtils.isEmpty(channelData?.mweb_url)) {
                                                        CJPayServiceManager.getInstance().getIService(ICJPayH5Service::class.java)
                                                            ?.openH5ForWXMiniApp(process.context, JSONObject(payInfo.data), CJPayHostInfo.toJson(process.hostInfo))
                                                        CJPayCallBackCenter.getInstance().setResultCode(0)
                                                    } else {
                                                        CJLogger.e("UnifyThirdPayProcess", "executeWXPay mweb_url is empty")
                                                    }
                                                } else {
                                                    val payJson = JSONObject()
                                                    val payData = JSONObject()
                                                    payData.safePut("sdk_info", JSONObject(payInfo.data))
                                                    payData.safePut("pay_way", 1)
                                                    payJson.safePut("data", payData)
                                                    wxService.executePay(process.context, appId, payJson, onPayResultCallback, null, payInfo.trade_type)
                                                }
                                                // Set after any of the three sub-branches, including
                                                // "MINIH5" with an empty URL, along with the
                                                // keep-page performance timer.
                                                process.wxPayStarted = true
                                                CJPayPerformance.getInstance().startKeepPage("\u5fae\u4fe1")
                                            } else {
                                                // When WeChat is missing or the service is absent, a
                                                // toast from a resource string is shown.
                                                CJLogger.e("UnifyThirdPayProcess", "executeThirdPay wx is not installed")
                                                CJPayBasicUtils.displayToastInternal(CJPayHostInfo.applicationContext,
                                                    CJResourceFetcher.getString(CJPayHostInfo.applicationContext, 1174930529), -1)
                                            }
                                        }
                                        return
                                    }
                                    if (ptCode == "alipay") {
                                        // "ALI_WAP" opens the "url" field of the data as an H5
                                        // payment. Any other trade type sends
                                        // {"data":{"sdk_info":…,"pay_way":2}} to the Alipay
                                        // service with an empty app id.
                                        if (payInfo.trade_type == "ALI_WAP") {
                                            val h5Url = JSONObject(payInfo.data).optString("url")
                                            CJPayServiceManager.getInstance().getIService(ICJPayAliPaymentService::class.java)!!
                                                .payWithAlipayH5(process.context, h5Url)
                                        } else {
                                            val payJson = JSONObject()
                                            val payData = JSONObject()
                                            payData.safePut("sdk_info", JSONObject(payInfo.data))
                                            payData.safePut("pay_way", 2)
                                            payJson.safePut("data", payData)
                                            val aliService: ICJPayBasisPaymentService? = CJPayServiceManager.getInstance().getIService(ICJPayAliPaymentService::class.java)
                                            aliService?.executePay(process.context, "", payJson, onPayResultCallback, null)
                                        }
                                        process.aliPayStarted = true
                                        CJPayPerformance.getInstance().startKeepPage("\u652f\u4ed8\u5b9d")
                                    }
                                    // Reached after the Alipay path; the WeChat path has already
                                    // returned.
                                    return
                                }
                            } catch (exp: Throwable) {
                                CJLogger.e(TAG, "handleThirdPayTradeConfirmResp exp: ", exp)
                            }
                            // Reached when pay_params is null or anything in the block throws.
                            processCallback?.onTradeConfirmError()
                            return
                        }
                    }
                    try {
                        // The pass-through data is copied into processParams before the dispatch,
                        // so later requests built from processParams carry it.
                        if (data.process_pass_through != null) {
                            this@CJUnifyPayWrapper.processParams?.processPassThrough = (data.process_pass_through)
                        }
                        // The last argument of onTradeConfirmDone is true only for "CD000000" and
                        // "CD002501".
                        when (confirmData.unifyCashierResult?.code) {
                            null -> {
                                sessionParams = null
                                processCallback?.onTradeConfirmDone(confirmData.unifyCashierResult?.code, confirmData, false)
                            }
                            // trade confirmed, query the trade result
                            "CD000000" -> {
                                // Signals the start of the query, clears the session, starts
                                // polling, then reports done; the result arrives later through
                                // queryCallback.
                                processCallback?.onStateChanged(CJUnifyPayProcessState.TRADE_QUERY_START)
                                sessionParams = null
                                tradeQueryMode.start()
                                processCallback?.onTradeConfirmDone(confirmData.unifyCashierResult?.code, confirmData, true)
                            }
                            // a second verification is required before the trade goes on
                            "CD002501" -> {
                                // Tries three routes in order: a guide URL opens a Lynx page, a
                                // verify id plus token starts the verify SDK, and anything else
                                // fails with the server message. A missing cashier result or
                                // double_check_resp fails at once.
                                sessionParams = null
                                processCallback?.onStateChanged(CJUnifyPayProcessState.DOUBLE_CHECK_START)
                                val process = doubleCheckProcess
                                val unifyCashierResult = confirmData.unifyCashierResult
                                val callback = doubleCheckCallback
                                if (unifyCashierResult == null) {
                                    callback.onDoubleCheckFail(CJUnifyDoubleCheckResult.FAIL)
                                } else {
                                    process.callback = callback
                                    val doubleCheckResp = unifyCashierResult.double_check_resp
                                    if (doubleCheckResp == null) {
                                        callback.onDoubleCheckFail(CJUnifyDoubleCheckResult.FAIL)
                                    } else if (doubleCheckResp.guideUrl.isNotEmpty()) {
                                        CJPayH5LynxUtil.openLynxPageWithCallback(process.context as Activity, doubleCheckResp.guideUrl,
                                            process.hostInfo, DoubleCheckGuideUrlCallback(process))
                                    } else if (doubleCheckResp.verifyId.isNotEmpty() && doubleCheckResp.verifyToken.isNotEmpty()) {
                                        val verifyId = doubleCheckResp.verifyId
                                        val verifyToken = doubleCheckResp.verifyToken
                                        // Cert signing is needed only when needCertSign is exactly
                                        // "1".
                                        val needCertSign = doubleCheckResp.needCertSign == "1"
                                        val verifyService = CJPayServiceManager.getInstance().getIService(ICJPayDyVerifyService::class.java)
                                        if (verifyService == null) {
                                            process.callback?.onDoubleCheckFail(CJUnifyDoubleCheckResult.FAIL)
                                        } else {
                                            CJLogger.i(process.tag, "double checkVm sdk service start")
                                            val dyVerifyCallback = DyVerifyCallback(process, needCertSign, unifyCashierResult)
                                            // The verify UI uses a mask, an animation chosen by
                                            // the AB experiment, and a preview height of 0.
                                            val config = CustomizedConfig()
                                            config.needMask = true
                                            config.isNewAnim = CJPayABExperimentKeys.isNewAnim(true)
                                            config.preViewHeightDp = 0f
                                            verifyService.startVerify(process.context, verifyId, verifyToken, dyVerifyCallback, config)
                                        }
                                    } else {
                                        callback.onDoubleCheckFail(CJUnifyDoubleCheckResult.FAIL, unifyCashierResult.msg)
                                    }
                                }
                                // Done is reported right after the check is launched, before its
                                // outcome; that outcome arrives through doubleCheckCallback.
                                processCallback?.onTradeConfirmDone(confirmData.unifyCashierResult?.code, confirmData, true)
                            }
                            // session params are kept for this status
                            "CD005108" -> {
                                // Unlike every other result code, this one keeps sessionParams.
                                processCallback?.onTradeConfirmDone(confirmData.unifyCashierResult?.code, confirmData, false)
                            }
                            else -> {
                                sessionParams = null
                                processCallback?.onTradeConfirmDone(confirmData.unifyCashierResult?.code, confirmData, false)
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception in the dispatch clears the session and calls the
                        // no-argument done.
                        sessionParams = null
                        processCallback?.onTradeConfirmDone()
                    }
                }

                // A network-level failure clears the flag, ends the confirm state, reports the
                // code as an error, and records the failure with the code as its status.
                override fun onFailure(code: String?, errorInfo: String?) {
                    CJLogger.i(TAG, "tradeConfirm onFailure")
                    tradeConfirmRequesting = false
                    processCallback?.onStateChanged(CJUnifyPayProcessState.TRADE_CONFIRM_END)
                    processCallback?.onTradeConfirmError(code)
                    reportTradeConfirmResult(false, code ?: "", "", errorInfo ?: "", null, SystemClock.elapsedRealtime() - startTime)
                }

            })
    }

    /**
     * Resets only the pay-result and third-party processes; wrapper fields such as the in-flight
     * flag, the stored params and the callback stay as they are.
     */
    fun resetProcesses() {
        payResultProcess.reset()
        thirdPayProcess.reset()
    }


}
