package com.bytedance.caijing.sdk.biz.ccm.cert

/**
 * Class: CommonCheckReq
 */

class CommonCheckReq {

  /**
   * Kept empty so extensions can be declared on CommonCheckReq.
   */
  companion object
}
