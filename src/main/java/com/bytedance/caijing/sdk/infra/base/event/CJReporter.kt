/*
 * Builds each event by merging its params over a snapshot of its context's event params, then logs
 * it and hands it to every listener. An immediate event is delivered on the calling thread; any
 * other is queued on CJPool's single logic thread, which keeps queued events in order. All the
 * report methods end in reportBizEvent and differ only in their defaults; exceptions are reported
 * as events too.
 */
package com.bytedance.caijing.sdk.infra.base.event

import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's event reports. Each event carries its context's event params under its own params,
 * is logged, and goes to every listener added with [addOnEventListener]. An immediate event is
 * delivered on the calling thread; the others are queued in order on [CJPool]'s logic thread.
 */
object CJReporter {
    private const val TAG = "CJReporter"
    /**
     * Copy-on-write, so listeners can be added or removed during a delivery without disturbing it.
     */
    private val listeners = CopyOnWriteArrayList<CJReporterOnEventListener>()
    /**
     * Used when a caller passes a null context, so listeners get a CJContext with an empty tag,
     * empty ids and no params.
     */
    private val noContext = CJContext.create("", "", "", emptyMap())

    @JvmStatic
    fun addOnEventListener(listener: CJReporterOnEventListener) {
        // addIfAbsent keeps a listener from being added twice, so it is called once per event.
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeOnEventListener(listener: CJReporterOnEventListener) {
        listeners.remove(listener)
    }

    /**
     * Reports [event] with [params] and [extraParams] (the latter win on a shared key) at
     * [eventTime] (-1: now).
     */
    @JvmStatic
    @JvmOverloads
    fun reportBizEvent(
        context: CJContext?,
        event: String,
        params: Map<String, Any?>?,
        extraParams: Map<String, Any?>? = null,
        eventTime: Long = -1L,
        immediate: Boolean = false
    ) {
        val ctx = context ?: noContext
        // Snapshots the context params under their lock, so later changes cannot alter a queued
        // event. Later puts win: context trace_id "t1" with params trace_id "t2" sends "t2", and
        // extraParams beats both.
        val all = LinkedHashMap<String, Any?>(synchronized(ctx.eventParams) { LinkedHashMap(ctx.eventParams) })
        params?.let { all.putAll(it) }
        extraParams?.let { all.putAll(it) }
        // Any negative time means now; 0 is kept as given.
        val time = if (eventTime < 0) System.currentTimeMillis() else eventTime
        val deliver = Runnable {
            CJLogger.i(TAG, "$event $all")
            listeners.forEach { it.onSubmitEvent(ctx, event, all, time) }
        }
        // An immediate event may reach listeners before earlier queued ones, and a listener
        // exception then reaches the caller.
        if (immediate) deliver.run() else CJPool.executeLogic(deliver)
    }

    /**
     * The same as reportBizEvent, except that immediate defaults to true.
     */
    @JvmStatic
    @JvmOverloads
    fun reportImmediateBizEvent(
        context: CJContext?, event: String, params: Map<String, Any?>?,
        extraParams: Map<String, Any?>? = null, eventTime: Long = -1L, immediate: Boolean = true
    ) = reportBizEvent(context, event, params, extraParams, eventTime, immediate)

    @JvmStatic
    @JvmOverloads
    fun report(
        context: CJContext?, event: String, params: Map<String, Any?>?,
        extraParams: Map<String, Any?>? = null, eventTime: Long = -1L, immediate: Boolean = false
    ) = reportBizEvent(context, event, params, extraParams, eventTime, immediate)

    @JvmStatic
    @JvmOverloads
    fun reportEvent(
        context: CJContext?, event: String, params: Map<String, Any?>?,
        extraParams: Map<String, Any?>? = null, eventTime: Long = -1L, immediate: Boolean = false
    ) = reportBizEvent(context, event, params, extraParams, eventTime, immediate)

    /**
     * Always queued, never immediate.
     */
    @JvmStatic
    fun reportMonitorEvent(context: CJContext?, event: String, params: Map<String, Any?>?) =
        reportBizEvent(context, event, params)

    /** Reports exception [name] at [level] with its message and stack as "error_msg" and "stack". */
    @JvmStatic
    @JvmOverloads
    fun reportException(context: CJContext?, name: String, level: Int, msg: String, tr: Throwable? = null) {
        // Logged here at error level, and again at info level when it is delivered.
        CJLogger.e(TAG, "$name level=$level $msg", tr)
        reportBizEvent(
            context, name,
            mapOf("level" to level, "error_msg" to msg, "stack" to (tr?.stackTraceToString() ?: ""))
        )
    }

    /**
     * The message falls back to the throwable's toString when the throwable has none.
     */
    @JvmStatic
    fun reportException(context: CJContext?, name: String, level: Int, tr: Throwable) =
        reportException(context, name, level, tr.message ?: tr.toString(), tr)

    /** Reports that the user entered [biz] as event "cj_biz_enter". */
    @JvmStatic
    fun onBizEnter(biz: String, context: CJContext?) =
        reportMonitorEvent(context, "cj_biz_enter", mapOf("biz" to biz))
}
