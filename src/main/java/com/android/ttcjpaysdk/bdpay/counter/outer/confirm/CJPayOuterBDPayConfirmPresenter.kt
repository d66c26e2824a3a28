/*
 * Drives the outer confirm screen by asking the model for a checkout counter by token, then timing
 * and reporting the outcome. tradeCreateByToken stores the start time in a shared field. On
 * success with a non-null bean, the counter is shown on the UI thread; a null bean or a network
 * failure goes to showCheckoutError. Both paths then stop the host's APM start-up monitor on a
 * logic-pool thread. Timing is sent twice: as a monitor event through CJPayCallBackCenter and as a
 * log event through the view.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.confirm

import com.android.ttcjpaysdk.base.CJOuterHostInfo
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayTrackReport
import com.android.ttcjpaysdk.base.mvp.mvp.BasePresenter
import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterBDPayCounterContract
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterBDPayCounterModel
import com.android.ttcjpaysdk.thirdparty.data.CJPayCheckoutCounterResponseBean
import com.bytedance.caijing.sdk.infra.base.env.CJHostAction
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import org.json.JSONObject

internal class CJPayOuterBDPayConfirmPresenter :
    BasePresenter<CJPayOuterBDPayCounterModel, CJPayOuterBDPayCounterContract.CJPayOuterBDPayConfirmView>() {

    /**
     * Milliseconds from System.currentTimeMillis, set at the start of every request. Only the
     * failure path resets it to 0, and overlapping requests share this one field.
     */
    var tradeCreateStartTime:Long = 0

    /**
     * The view receives the value string, and only FIRST makes the model's first-request flag
     * true.
     */
    enum class TradeCreateScene( val value: String) {
        FIRST("first"), // 初次请求
        NET_ERROR_RETRY("net_error_retry")
    }

    fun stopStartUpMonitor() {
        CJPool.executeLogic(Runnable { CJHostAction.stopApmStartUpMonitor() })
    }

    fun reportTradeCreateMonitor(time: Long, responseTime: Long, isSuccess: Boolean) {
        try {
            val commonLogParams = JSONObject()
            // is_success is reversed: "0" means the request succeeded, "1" means it failed.
            commonLogParams.put("is_success", if (isSuccess) "0" else "1")
            commonLogParams.put("time", time)
            commonLogParams.put("response_time", responseTime)
            CJPayCallBackCenter.getInstance().onMonitor("wallet_rd_trade_create_by_token_time", commonLogParams)
        } catch (e: Exception) {
            CJReporter.reportException(CJOuterHostInfo.getCJContext(), "outer_pay_exception", 2, e)
        }
    }

    fun reportTradeCreateLog(
        time: Long,
        responseTime: Long,
        isSuccess: Boolean,
        hasLog: Boolean,
        coldStart: String?
    ) {
        try {
            val commonLogParams = JSONObject()
            commonLogParams.put("is_success", if (isSuccess) "0" else "1")
            commonLogParams.put("time", time)
            commonLogParams.put("response_time", responseTime)
            // cold_start is added only when it is non-null and non-empty; otherwise the event
            // leaves the key out.
            if (coldStart != null && coldStart.isNotEmpty()) {
                commonLogParams.put("cold_start", coldStart)
            }
            // This goes to the view's log hook rather than the callback center, and it is skipped
            // if the view is detached.
            mView?.onLogEvent("wallet_rd_trade_create_by_token_time", commonLogParams)
        } catch (e: Exception) {
            CJReporter.reportException(
                CJOuterHostInfo.getCJContext(),
                "outer_pay_exception",
                1,
                e
            )
        }
    }

    fun tradeCreateByToken(bean: CJOuterPayBean?,
                           isShowLoading: Boolean = true,
                           isCallBackError: Boolean = true,
                           scene: TradeCreateScene? = null,
                           isAfterQueryResult: Boolean = false,
                           payInfoMap: Map<String, Any>? = null
    ) {
        tradeCreateStartTime = System.currentTimeMillis()
        model?.tradeCreateByToken(
            bean,
            object : ICJPayNetWorkCallback<Any> {
                override fun onSuccess(`object`: Any?) {
                    val checkoutResponseBean: CJPayCheckoutCounterResponseBean? =
                        `object` as CJPayCheckoutCounterResponseBean?
                    CJPayTrackReport.getInstance().doTrackReport(CJPayTrackReport.Scenes.START_INTEGRATED_COUNTER.value, "trade_create_by_token解析耗时")
                    if (checkoutResponseBean != null) {
                        // Response time is measured before the UI post. The total time is taken
                        // after posting, so with a start at 1000, a response at 1300 and a post
                        // done at 1305, it reports response_time 300 and time 305.
                        val timeOfResponse = System.currentTimeMillis() - tradeCreateStartTime
                        CJLogger.i("CJPayOuterBDPayConfirmP", "--tradeCreateByToken-- response cost: ${timeOfResponse}")
                        // Only the view update goes to the UI thread; the reports below run right
                        // away on the callback's thread.
                        CJPool.runOnUIThread {
                            CJLogger.i("CJPayOuterBDPayConfirmP", "--tradeCreateByToken-- UI Thread execute cost: ${System.currentTimeMillis() - tradeCreateStartTime}")
                            mView?.showCheckoutCounter(checkoutResponseBean, isCallBackError, scene?.value)
                        }
                        val time = System.currentTimeMillis() - tradeCreateStartTime
                        reportTradeCreateMonitor(time, timeOfResponse, true)
                        CJLogger.i("CJPayOuterBDPayConfirmP", "--tradeCreateByToken-- cost: ${time}")
                        reportTradeCreateLog(time, timeOfResponse, true, true, bean?.cold_start)
                    } else {
                        // A null bean follows the failure path with empty code and message, so the
                        // view shows an error.
                        onFailure("", "")
                    }
                    stopStartUpMonitor()
                }

                override fun onFailure(errCode: String?, errMsg: String?) {
                    CJLogger.i("CJPayOuterBDPayConfirmP", "--tradeCreateByToken-- failure, err_code: $errCode, err_msg: $errMsg")
                    // On failure, the total time and both reports are computed inside the UI
                    // runnable, so they include the wait in the UI queue.
                    val responseTime = System.currentTimeMillis() - tradeCreateStartTime
                    CJPool.runOnUIThread {
                        mView?.showCheckoutError(errCode, errMsg, isCallBackError, scene?.value)
                        val time = System.currentTimeMillis() - tradeCreateStartTime
                        reportTradeCreateMonitor(time, responseTime, false)
                        reportTradeCreateLog(time, responseTime, false, true, bean?.cold_start)
                        // Reset after reporting, so a later failure does not measure from this
                        // request's start.
                        tradeCreateStartTime = 0
                    }
                    stopStartUpMonitor()
                }
            },
            object : ICJPayNetWorkCallback<Any> {
                override fun onSuccess(`object`: Any?) {
                }

                override fun onFailure(errCode: String?, errMsg: String?) {
                }
            },
            isAfterQueryResult,
            isShowLoading,
            scene == TradeCreateScene.FIRST,
            payInfoMap
        )
    }
}
