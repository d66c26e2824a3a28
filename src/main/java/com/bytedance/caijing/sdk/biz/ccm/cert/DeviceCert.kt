/*
 * Holds the Gson-parsed device cert whose id is sent with each card-cert request. Every field has
 * a default, so a missing validity block yields zero times.
 */
package com.bytedance.caijing.sdk.biz.ccm.cert

import com.google.gson.annotations.SerializedName

/** The device's ride-code certificate: its id, key and how long it is valid. */
data class DeviceCert(
    @SerializedName("Id")
    val id: String = "",
    @SerializedName("SecretKey")
    val secretKey: String = "",
    @SerializedName("CertValidity")
    val certValidity: CertValidity = CertValidity(),
) {
    /**
     * DeviceCertManager reads a zero expireTime as no expiry.
     */
    data class CertValidity(
        @SerializedName("StartTime")
        val startTime: Long = 0L,
        /** Server time in milliseconds after which the cert must be renewed. */
        @SerializedName("ExpireTime")
        val expireTime: Long = 0L,
    )
}
