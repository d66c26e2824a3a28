/*
 * CcmJsEventCenter.entryInfoPublisher holds the implementation; its result may be null.
 */
package com.bytedance.caijing.sdk.biz.ccm.lynx

import com.bytedance.caijing.sdk.biz.ccm.api.CcmEntryInfo

/** Gives the entry info of the ccm home page that set it. */
interface CcmEntryInfoPublisher {
    fun getEntryInfo(): CcmEntryInfo?
}
