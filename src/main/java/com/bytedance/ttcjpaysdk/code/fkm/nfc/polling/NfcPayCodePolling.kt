/*
 * Drives polling on the main looper. startPolling records the code and start time, registers a
 * single background listener with FkmEnvService and starts the Ticker, whose ticks call
 * checkStatus. Query answers and pushed statuses both go through submitPayStatus, which posts to
 * the handler and then either queues the item or hands it to handleItem. stop clears isRunning and
 * the ticker. removeTasks only stops ticking, so a later foreground event restarts polling.
 */
package com.bytedance.ttcjpaysdk.code.fkm.nfc.polling

import android.os.Handler
import android.os.Looper
import com.bytedance.ttcjpaysdk.code.common.util.GsonUtil
import com.bytedance.ttcjpaysdk.code.common.util.TimeUse
import com.bytedance.ttcjpaysdk.code.fkm.home.manager.IFkmPageStateManager
import com.bytedance.ttcjpaysdk.code.fkm.logger.FkmLogger
import com.bytedance.ttcjpaysdk.code.fkm.model.FkmPayStatus
import com.bytedance.ttcjpaysdk.code.fkm.model.FkmPayStatusFrom
import com.bytedance.ttcjpaysdk.code.fkm.model.PayStatusItem
import com.bytedance.ttcjpaysdk.code.fkm.model.PayStatusModel
import com.bytedance.ttcjpaysdk.code.fkm.nfc.NfcPayContext
import com.bytedance.ttcjpaysdk.code.fkm.nfc.error.NfcPayErrorInfo
import com.bytedance.ttcjpaysdk.code.fkm.nfc.net.NfcPayRequester
import com.bytedance.ttcjpaysdk.code.fkm.nfc.view.INfcPayView
import org.json.JSONObject
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Follows the pay status of the bound code: it queries the server every second (not while the app
 * is in the background) and takes pushed statuses. Statuses that come before polling starts wait in
 * [pendingItems]. A status is shown only when its priority is at least the shown one; a final status
 * (priority 10) ends the polling. Without a final status within [MAX_POLLING_MS] the page gets
 * CODE_POLLING_ERROR.
 */
class NfcPayCodePolling(private val nfcPayContext: NfcPayContext, private val nfcPayView: INfcPayView) {
    /**
     * Decides whether ticks query, whether foreground restarts ticking, and whether submitted
     * items are handled or queued.
     */
    val isRunning = AtomicBoolean(false)
    val pendingItems = ConcurrentLinkedQueue<PayStatusItem>()
    /**
     * Created on the first startPolling and reused by later calls, so it is registered only once.
     */
    var appBackgroundListener: IFkmPageStateManager.FkmAppBackgroundCallback? = null
        private set

    private val handler = Handler(Looper.getMainLooper())
    private val ticker = Ticker()
    private var code = ""
    private var startTime = 0L
    /**
     * Null until the first status is shown. After that, items arriving while polling isn't running
     * are dropped instead of queued.
     */
    private var shownStatus: FkmPayStatus? = null

    fun getHandler(): Handler = handler

    fun getTicker(): Ticker = ticker

    fun getEnvService(): FkmEnvService = FkmEnvService

    /** Runs [checkStatus] every [INTERVAL_MS] until stopped. */
    inner class Ticker {
        /**
         * One tick every INTERVAL_MS on the main looper: the Runnable calls checkStatus, then
         * reposts itself.
         */
        private val tick = object : Runnable {
            override fun run() {
                checkStatus()
                handler.postDelayed(this, INTERVAL_MS)
            }
        }

        fun start() {
            // Removing first leaves a single pending tick when start is called again, such as on
            // each foreground event.
            handler.removeCallbacks(tick)
            handler.postDelayed(tick, INTERVAL_MS)
        }

        fun stop() = handler.removeCallbacks(tick)
    }

    fun startPolling(code: String) {
        FkmLogger.log(TAG, "startPolling: $code")
        this.code = code
        startTime = TimeUse.now()
        // Set before the queue is drained, so statuses submitted from here on go straight to
        // handleItem instead of waiting.
        isRunning.set(true)
        appBackgroundListener = appBackgroundListener ?: object : IFkmPageStateManager.FkmAppBackgroundCallback {
            override fun onAppEnterForeground() {
                // Returning to the foreground queries once at once, then every INTERVAL_MS.
                if (isRunning.get()) {
                    checkStatus()
                    ticker.start()
                }
            }

            override fun onAppEnterBackground() = ticker.stop()
        }.also { getEnvService().registerAppBackgroundListener(it) }
        // The first scheduled query comes INTERVAL_MS after starting, not immediately.
        ticker.start()
        // Drains queued statuses in arrival order. If one is final and ends polling, the rest are
        // still compared against it.
        while (true) {
            val item = pendingItems.poll() ?: break
            handleItem(item)
        }
    }

    fun checkStatus() {
        if (!isRunning.get()) return
        // Example: with startTime at 0, a check at 61 000 ms gives 61 000 > 60 000, so polling
        // ends with the error. At exactly 60 000 ms, one more query still goes out.
        if (TimeUse.since(startTime) > MAX_POLLING_MS) {
            stop()
            nfcPayView.showError(NfcPayErrorInfo.CODE_POLLING_ERROR)
            return
        }
        // Captured so the answer is tagged with the code that was queried. If code changes before
        // the answer arrives, handleItem drops it as stale.
        val polledCode = code
        nfcPayContext.requester.queryPayStatus(polledCode, object : NfcPayRequester.Callback {
            override fun onResponse(code: String, msg: String, data: JSONObject) {
                // A non-success answer is only logged; the next tick queries again.
                if (code != NfcPayRequester.CODE_SUCCESS) {
                    FkmLogger.error(TAG, "checkStatus: $code $msg")
                    return
                }
                // A body that doesn't parse is ignored in the same way.
                val model = GsonUtil.fromJson(data.toString(), PayStatusModel::class.java) ?: return
                submitPayStatus(PayStatusItem(polledCode, model, FkmPayStatusFrom.POLLING))
            }

            override fun onFailure(msg: String) = FkmLogger.error(TAG, "checkStatus failed: $msg")
        })
    }

    fun submitPayStatus(item: PayStatusItem) {
        // Handling everything on the main looper keeps shownStatus and the queue consistent,
        // whatever thread a push or an answer arrives on.
        handler.post {
            if (!isRunning.get()) {
                // Before polling starts, items wait in the queue. Once a status has been shown,
                // late items are discarded.
                if (shownStatus == null) pendingItems.add(item)
                return@post
            }
            handleItem(item)
        }
    }

    private fun handleItem(item: PayStatusItem) {
        // An empty codeValue matches any code, so an item without a code is still applied.
        if (item.codeValue.isNotEmpty() && item.codeValue != code) return
        val status = FkmPayStatus.fromPayStatus(item.payStatusModel.payStatus)
        val shown = shownStatus
        // A lower priority than the shown status is ignored. An equal priority with a different
        // status is still shown.
        if (shown != null && status.priority < shown.priority) return
        if (status == shown) return
        FkmLogger.log(TAG, "status: $status from ${item.fromType}")
        shownStatus = status
        nfcPayView.showPayStatus(item)
        // A final status (priority 10 or more) ends polling after it has been shown.
        if (status.priority >= FINAL_PRIORITY) stop()
    }

    private fun stop() {
        isRunning.set(false)
        ticker.stop()
    }

    /**
     * Stops ticking but leaves isRunning true, so foreground events and submitted statuses still
     * take effect.
     */
    fun removeTasks() = ticker.stop()

    companion object {
        private const val TAG = "NfcPayCodePolling"
        const val INTERVAL_MS = 1000L
        const val MAX_POLLING_MS = 60_000L
        const val FINAL_PRIORITY = 10
    }
}
