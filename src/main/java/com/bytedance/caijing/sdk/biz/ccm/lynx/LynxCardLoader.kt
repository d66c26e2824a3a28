/*
 * State is filled by initDataIfNeeded or prepare and read by loadLynxCard. loadLynxCard combines
 * it with the slot name and card id into the query for CcmHybrid.loadCard. Each handle that
 * loadCard hands back is kept in components until clearCards or release frees them all, so one of
 * those must be called when the page goes away.
 */
package com.bytedance.caijing.sdk.biz.ccm.lynx

import android.content.Context
import android.view.ViewGroup
import com.android.ttcjpaysdk.base.service.ICJLynxComponent
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.LynxCard

/**
 * Loads a page's server-configured Lynx cards into their slot containers, each with the traffic
 * and city it was prepared for, and releases them together.
 */
class LynxCardLoader {
    private var trafficId: String? = null
    private var trafficType: String? = null
    private var trafficSubType: String? = null
    private var cityCode: String? = null
    private var cityName: String? = null
    /**
     * Grows by one per card loaded, including reloads of the same slot, until cleared.
     */
    private val components = mutableListOf<ICJLynxComponent>()

    /** The home page's main card: set once per traffic. */
    fun initDataIfNeeded(trafficId: String?, trafficName: String?, trafficType: String?, trafficBrand: String?, trafficMode: String?) {
        // A repeated call for the same traffic id changes nothing, even if the type or mode
        // differs.
        if (this.trafficId == trafficId) return
        this.trafficId = trafficId
        this.trafficType = trafficType
        // The traffic mode becomes the query's traffic_sub_type.
        this.trafficSubType = trafficMode
    }

    /** The activation page: the traffic and city the cards are shown for. */
    fun prepare(trafficId: String?, trafficName: String?, cardId: String?, cityCode: String?, cityName: String?) {
        // Overwrites the traffic and city but leaves the type and sub-type as they were.
        this.trafficId = trafficId
        this.cityCode = cityCode
        this.cityName = cityName
    }

    /** Shows the card configured for [position] in [container], or clears it when there is none. */
    fun loadLynxCard(context: Context, cards: Map<String, LynxCard>?, position: String, container: ViewGroup) {
        val card = cards?.get(position)
        // A slot absent from the map, or a null map, empties its container.
        if (card == null) {
            container.removeAllViews()
            return
        }
        val schema = CcmHybrid.buildSchema(trafficId, trafficType, trafficSubType, cityCode, cityName, position, card.cardId)
        CcmHybrid.loadCard(context, card.templateUrl, schema, container) { components.add(it) }
    }

    fun load(context: Context, cards: Map<String, LynxCard>?, position: String, container: ViewGroup) =
        loadLynxCard(context, cards, position, container)

    /** Clears the slot [position]'s container. */
    fun removeLynxCard(position: String, container: ViewGroup) = container.removeAllViews()

    /** The cards' events reach the page through the JS event centre, which the page unsubscribes from itself. */
    fun unregisterLynxEventReceiver() = Unit

    fun clearCards() {
        components.forEach { it.release() }
        components.clear()
    }

    fun release() = clearCards()
}
