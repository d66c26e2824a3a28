/*
 * Subtitle built from the server reply that reports show and click events to its logger and posts
 * them back through one presenter shared by all instances. rsTag serves both as the logger's
 * common params and as the body of each posted event. Through the hooks, each event kind goes out
 * at most once per instance.
 */
package com.bytedance.caijing.sdk.biz.sidebar.subtitle

import com.android.ttcjpaysdk.base.ktextension.safePut
import com.bytedance.caijing.sdk.biz.sidebar.network.SideBarSubTitlePresenter
import com.bytedance.caijing.sdk.biz.trip.base.BaseTripLogger
import com.bytedance.memoryx.StringBuilderCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class TripVoucherSubTitle(
    priority: Int,
    subTitle: String,
    val rsTag: JSONObject?/*sdk 信息透传jsonobject*/
) : BaseSubTitle(subTitle, priority) {

    companion object {
        private val presenter = SideBarSubTitlePresenter()
    }

    val logger = Logger()

    /**
     * Common params, enter_from included, are added only when rsTag is present.
     */
    init {
        rsTag?.let {
            logger.addCommonParams(it)
            logger.addCommonParams(mapOf(
                "enter_from" to "homepage_navigation_panel"
            ))

        }
    }


    /**
     * onShow and onExposed share this flag, so whichever runs first reports the show and the other
     * does nothing; getAndSet lets only one concurrent caller win.
     */
    private val exposureReported = AtomicBoolean(false)
    private val clickReported = AtomicBoolean(false)
    override fun toString(): String {
        return StringBuilderCache.release(
            StringBuilderCache.get().append("TripVoucherSubTitle")
                .append(" : ").append(super.toString())
        )
    }

    override fun onShow() {
        if (!exposureReported.getAndSet(true)) {
            sendSubTitleFrequentRsEvent("show")
            logger.onEvent("wallet_rs_task_show")
        }
    }

    override fun onClick() {
        if (!clickReported.getAndSet(true)) {
            sendSubTitleFrequentRsEvent("click")
            logger.onEvent("wallet_rs_task_click")
        }
    }

    override fun onExposed() {
        if (!exposureReported.getAndSet(true)) {
            sendSubTitleFrequentRsEvent("show")
            logger.onEvent("wallet_rs_task_show")
        }
    }

    class Logger : BaseTripLogger() {
        companion object
    }

    /**
     * Runs on an IO coroutine. It writes event into rsTag itself, wraps rsTag in a one-element
     * array and posts the serialized text. A null rsTag sends nothing, and any exception is caught
     * and dropped.
     */
    fun sendSubTitleFrequentRsEvent(event: String) {
        CoroutineScope(Dispatchers.IO).launch {
             runCatching {
                 rsTag?.let {tag->
                     tag.safePut("event", event)
                     val array = JSONArray()
                     array.put(tag)
                     val eventList = array.toString()
                     presenter.postEventList(eventList)
                 }
             }
        }
    }

}
