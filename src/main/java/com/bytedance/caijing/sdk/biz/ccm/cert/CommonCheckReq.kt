/*
 * Gson request body for the after-check call, built by CommonCheckManager from device cert,
 * traffic, city, card and cert ids. verifyPara may be null, and ToCBase defaults to
 * ToCBase.create() per instance.
 */
package com.bytedance.caijing.sdk.biz.ccm.cert

import com.bytedance.caijing.sdk.biz.ccm.network.ToCBase
import com.google.gson.annotations.SerializedName

/**
 * Class: CommonCheckReq
 */

class CommonCheckReq(
  @SerializedName("DeviceCertId") val deviceCertId: String,
  @SerializedName("VerifyPara") val verifyPara: String?,
  @SerializedName("TrafficId") val trafficId: String,
  @SerializedName("CityCode") val cityCode: String,
  @SerializedName("CardId") val cardId: String,
  @SerializedName("CertId") val certId: String,
  @SerializedName("ToCBase") val toCBase: ToCBase = ToCBase.create()
) {

  companion object
}
