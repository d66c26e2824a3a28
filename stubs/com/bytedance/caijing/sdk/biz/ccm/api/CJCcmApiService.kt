// Stand-in for the transit-code (ccm) module's API (com.bytedance.caijing.sdk.biz.ccm.api), looked up
// through CJServiceManager. The real service reads the entry info of the ccm home page on screen; the
// ccm module is not in this build, so the stand-in has no page and no entry info.
package com.bytedance.caijing.sdk.biz.ccm.api

/** The ccm home page's entry: card status, traffic id, where it was opened from, source, scene code. */
class CcmEntryInfo(
    val status: Int,
    val trafficId: String,
    val pageFrom: String,
    val source: String,
    val codeNo: String
)

interface CJCcmApiService {
    fun getEntryInfo(): CcmEntryInfo?
}

class CJCcmApiServiceStandIn : CJCcmApiService {
    override fun getEntryInfo(): CcmEntryInfo? = null
}
