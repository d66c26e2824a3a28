/*
 * Contract the pages use to reach their host Activity. They call these methods to reopen the home
 * page, show activation, switch city or close, and the host carries them out. openPage's useCache
 * defaults to true. That default is declared on the interface, so every call through the bridge
 * gets it, and an implementation cannot declare a different one.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import com.bytedance.caijing.sdk.biz.ccm.Ccm
import com.bytedance.caijing.sdk.biz.ccm.activate.CcmActivateParams
import com.bytedance.caijing.sdk.biz.ccm.activate.model.OpenSuccessPageInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.CardInfo
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.prerender.TripPageInfo

/**
 * What the ride-code pages (home, activation) ask of the Activity that hosts them: the session,
 * reopening the home page for a traffic, the activation page, the city switcher, closing.
 */
interface ICcmActivityBridge {
    /**
     * The session object the hosted pages share, read through the bridge.
     */
    val ccm: Ccm

    /** Shows the home page for [basicInfo], reusing the one on screen. */
    fun openPage(
        scene: String,
        showReason: String,
        basicInfo: TrafficBasicInfo,
        type: RedirectTrafficType,
        useCache: Boolean = true
    )

    /** Shows the activation page for [params]. */
    fun handleActivate(params: CcmActivateParams)

    /** The traffic the home page now shows. */
    fun updateTrafficInfo(info: TrafficBasicInfo)

    /** The user asked to switch the city (shown for [trafficId]). */
    fun updateCityName(trafficId: String)

    /** Clears what the home page shows below its cards. */
    fun refreshFragment()

    /** Renders an entry/exit result page ahead of showing it. */
    fun preRenderTripPage(info: TripPageInfo)

    /** The activation page opened [cardInfo]: the home page shows the new card ([statusInfo] says so). */
    fun onOpenSuccess(source: String, pageFrom: String, cardInfo: CardInfo, statusInfo: OpenSuccessPageInfo)

    /** Reopens the home page on [target] after the activation page. */
    fun redirectTraffic(type: String, current: String, target: TrafficBasicInfo, redirectType: RedirectTrafficType)

    /** The toolbar's back. */
    fun onBackClick()

    /**
     * Separate from onBackClick, which answers only the toolbar's back.
     */
    fun close()
}
