package com.bytedance.caijing.sdk.biz.ccm.lynx

/** The ccm pages' link to their web pages: the home page on screen publishes its entry info here. */
object CcmJsEventCenter {
    @Volatile
    var entryInfoPublisher: CcmEntryInfoPublisher? = null
}
