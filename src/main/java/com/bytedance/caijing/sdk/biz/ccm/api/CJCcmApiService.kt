package com.bytedance.caijing.sdk.biz.ccm.api

/** The ccm home page's entry: card status, traffic id, where it was opened from, source, scene code. */
class CcmEntryInfo(
    val status: Int,
    val trafficId: String,
    val pageFrom: String,
    val source: String,
    val codeNo: String
)

/** The transit-code (ccm) module's API, looked up through CJServiceManager. */
interface CJCcmApiService {
    /** The entry info of the ccm home page on screen, or null when none is. */
    fun getEntryInfo(): CcmEntryInfo?
}
