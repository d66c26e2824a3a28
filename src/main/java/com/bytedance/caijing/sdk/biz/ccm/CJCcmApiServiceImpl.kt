/*
 * Serves the public ccm API from the lynx event center: the answer is whatever that center's
 * publisher holds now, or null while no publisher is set.
 */
package com.bytedance.caijing.sdk.biz.ccm

import com.bytedance.caijing.sdk.biz.ccm.api.CJCcmApiService
import com.bytedance.caijing.sdk.biz.ccm.api.CcmEntryInfo
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmJsEventCenter

/** Reads the entry info from the publisher that the ccm home page on screen has set. */
class CJCcmApiServiceImpl : CJCcmApiService {
    override fun getEntryInfo(): CcmEntryInfo? = CcmJsEventCenter.entryInfoPublisher?.getEntryInfo()
}
