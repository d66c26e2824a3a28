package com.bytedance.caijing.sdk.biz.ccm.home.prerender

/** An entry/exit result page pushed for a traffic: its link, the scan and the push's timing. */
data class TripPageInfo(
    val source: String,
    val openLink: String,
    val trafficId: String,
    val actionId: String,
    val scanTime: Long,
    val pushStartTime: Long,
    val pushEndTime: Long,
)
