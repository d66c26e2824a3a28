/*
 * Gson-mapped titles of a server command, all optional and null when absent, unlike
 * CardCertServerRetCmd, where only the button title is nullable.
 */
package com.bytedance.caijing.sdk.biz.ccm.cert

import com.google.gson.annotations.SerializedName

/**
 * Class: ServerRetCmd
 */
data class ServerRetCmd(
    @SerializedName("MainTitle")
    var mainTitle: String? = null,
    @SerializedName("SubTitle")
    var subTitle: String? = null,
    @SerializedName("ButtonTitle")
    var buttonTitle: String? = null) {

  override fun toString() = "ServerRetCmd(" +
      "mainTitle=$mainTitle, " +
      "subTitle=$subTitle, " +
      "buttonTitle=$buttonTitle" +
      ")"
}
