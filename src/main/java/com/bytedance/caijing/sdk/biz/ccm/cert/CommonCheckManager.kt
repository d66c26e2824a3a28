package com.bytedance.caijing.sdk.biz.ccm.cert

/**
 * Class: CommonCheckManager
 */
object CommonCheckManager
