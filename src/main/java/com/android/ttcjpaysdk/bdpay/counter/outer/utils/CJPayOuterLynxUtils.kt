/*
 * Decides whether Lynx may be used and renders Lynx cards into native containers. createLynxCard
 * tags each card with an id built from its container and the time, fills the container with it,
 * and loads the schema. The card keeps subscribers by event name and accepts only those registered
 * under its own id. It passes card events to them with that id added. It records every event sent
 * to it and reloads the view when one asks for a reload.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.utils

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJExternalEventCenterCallback
import com.android.ttcjpaysdk.base.service.ICJPayHostService
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentUtils
import com.bytedance.lynx.stub.LynxCardStubView
import org.json.JSONObject

/** Lynx helpers of the outer pay pages. */
object CJPayOuterLynxUtils {

    /** Lynx pages can open only when the host says its live plugin is there; no host service means no. */
    @JvmStatic
    fun isLynxAvailable(): Boolean =
        CJPayServiceManager.getInstance().getIService(ICJPayHostService::class.java)?.isLivePluginAvailable() ?: false

    /** The confirm pages show their marketing (voucher) card as a Lynx card: the AB switch on and Lynx available. */
    @JvmStatic
    fun isEnableUnifiedMarketingConfirm(): Boolean =
        CJPayABExperimentUtils.getABValueFromSettings("cjpay_unified_marketing_confirm", String::class.java, "") == "1" && isLynxAvailable()

    /**
     * Renders [schema] with [data] as a Lynx card filling [container], then hands the card to [onCreated].
     * A null container or an empty schema creates nothing.
     */
    @JvmStatic
    fun createLynxCard(context: Context, schema: String, data: String?, container: ViewGroup?, onCreated: (LynxCard) -> Unit) {
        // Neither case calls onCreated.
        if (container == null || schema.isEmpty()) return
        // Container identity plus nanoTime keeps apart the ids of cards in different containers or
        // made one after another.
        val card = LynxCard(context, "lynx_card_${System.identityHashCode(container)}_${System.nanoTime()}")
        // Any earlier card in the container is removed, so each container holds one card.
        container.removeAllViews()
        container.addView(card.view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        card.view.load(schema, data)
        onCreated(card)
    }

    /**
     * A Lynx card on a native page: its container id, the page's subscribers to the events the card
     * sends ([onCardEvent]), and the events the page sends to the card ([sendJsEvent]).
     */
    class LynxCard(context: Context, private val id: String) {
        val view = LynxCardStubView(context)
        private val subscribers = HashMap<String, MutableList<ICJExternalEventCenterCallback>>()
        /** Events sent to the card, oldest first. */
        val sentEvents = ArrayList<Pair<String, JSONObject>>()

        fun containerId(): String = id

        fun getCJLynxView(): LynxCardStubView = view

        fun registerSubscriber(containerId: String, time: Long, eventName: String, callback: ICJExternalEventCenterCallback) {
            // Registrations under another container's id are dropped.
            if (containerId == id) subscribers.getOrPut(eventName) { ArrayList() }.add(callback)
        }

        /** An event the card sends: each subscriber of [eventName] gets it with the card's container id. */
        fun onCardEvent(eventName: String, params: Map<String, Any?>) {
            // A copy, so the caller's map is untouched; a container_id already in params is
            // replaced.
            val map = HashMap(params).apply { put("container_id", id) }
            // Iterates a snapshot, so a subscriber registering during delivery does not change the
            // list being walked.
            subscribers[eventName]?.toList()?.forEach { it.onReceiveEvent(eventName, map) }
        }

        /** Sends [eventName] to the card; a "cjpay_reload" with response_data re-renders it with that data. */
        fun sendJsEvent(eventName: String, params: JSONObject) {
            sentEvents.add(eventName to params)
            // The check reads cjpay_event_name in the params, not eventName, and the reload keeps
            // the view's current schema.
            if (params.optString("cjpay_event_name") == "cjpay_reload") view.load(view.schema, params.optString("response_data"))
        }

        fun release() {
            // Only the subscribers and the view's place in its parent are cleared; sent events are
            // kept.
            subscribers.clear()
            (view.parent as? ViewGroup)?.removeView(view)
        }
    }
}
