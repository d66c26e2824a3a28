/*
 * Immutable event holding uid, city code, traffic id and current status.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate.model

/**
 * Class: ActivateStatusEvent
 */
data class ActivateStatusEvent(val uid: String, val cityCode: String, val trafficId: String,
                               val currStatus: String) {

  companion object {}

  /**
   * Prints the fixed prefix, then the four values comma-joined in constructor order, e.g.
   * ActivateStatusEvent:u1,c1,t1,s1.
   */
  override fun toString() = "ActivateStatusEvent:%s,%s,%s,%s".format(uid, cityCode, trafficId, currStatus)
}
