/*
 * Its single method receives all page data as one TripPageInfo.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.prerender

/** Asks the page's host to render an entry/exit result page ahead of showing it. */
interface ITripPagePreRenderBridge {
    fun preRenderTripPage(info: TripPageInfo)
}
