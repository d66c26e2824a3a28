/*
 * create reads the current host user and stamps a new time on every call, so each request should
 * build its own. ofDefault and buildParams are the same call.
 */
package com.bytedance.caijing.sdk.biz.ccm.network

import com.bytedance.caijing.sdk.infra.base.account.CJAccount
import com.google.gson.annotations.SerializedName

/** The user-side base every ride-code request carries: who asks, from which app version and when. */
data class ToCBase(
    @SerializedName("Uid")
    val uid: String,
    @SerializedName("SdkVersion")
    val sdkVersion: String,
    @SerializedName("ClientTime")
    val clientTime: Long
) {
    companion object {
        const val SDK_VERSION = "1.0.0"

        /**
         * With no logged-in host user, the uid is an empty string.
         */
        @JvmStatic
        fun create(): ToCBase = ToCBase(CJAccount.getCurrentHostUserInfo()?.userId.orEmpty(), SDK_VERSION, System.currentTimeMillis())

        @JvmStatic
        fun ofDefault(): ToCBase = create()

        @JvmStatic
        fun buildParams(): ToCBase = create()
    }
}
