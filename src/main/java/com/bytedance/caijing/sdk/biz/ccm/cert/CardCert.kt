/*
 * Holds one card certificate as Gson parses it and as CardCertManager stores it as JSON. The class
 * is immutable: spending a use returns a copy. The checks compare counts and UtcTime.now() against
 * limits given by the server, and a zero limit turns that check off. isValid decides whether a
 * code can be made now, while the two pre-update checks decide whether to ask for a new cert early
 * while this one still works.
 */
package com.bytedance.caijing.sdk.biz.ccm.cert

import android.content.Context
import com.bytedance.ttcjpaysdk.code.common.util.UtcTime
import com.google.gson.annotations.SerializedName

/**
 * A card's ride-code certificate, issued by the server for one traffic ([cardCertId] is the
 * traffic id it is kept under): the card data and key the code is computed from, which protocol
 * computes it ([useScript] 1: the cert's [script]; else [codeType] "1" custom standard, "2" transport
 * department), how many codes it may still make, until when, and how the QR is drawn.
 */
data class CardCert(
    @SerializedName("CardCertId")
    val cardCertId: String = "",
    @SerializedName("CertId")
    val certId: String = "",
    @SerializedName("CardId")
    val cardId: String = "",
    @SerializedName("CcNo")
    val ccNo: String = "",
    @SerializedName("Name")
    val name: String? = null,
    @SerializedName("Type")
    val type: String? = null,
    @SerializedName("Status")
    val status: String? = null,
    @SerializedName("Scene")
    val scene: String? = null,
    @SerializedName("Version")
    val version: Int = 0,
    @SerializedName("Device")
    val device: DeviceCert = DeviceCert(),
    @SerializedName("UseScript")
    val useScript: Int = 0,
    @SerializedName("CodeType")
    val codeType: String? = null,
    @SerializedName("Script")
    val script: String? = null,
    @SerializedName("CardData")
    val cardData: String = "",
    @SerializedName("SecretKey")
    val secretKey: String = "",
    @SerializedName("RemainingUseCount")
    val remainingUseCount: Int = 0,
    /** At or below this many remaining uses the cert is renewed ahead. */
    @SerializedName("PreUpdateCount")
    val preUpdateCount: Int = 0,
    /** Server time (ms) from which the cert is renewed ahead. */
    @SerializedName("PreUpdateTime")
    val preUpdateTime: Long = 0L,
    @SerializedName("ExpireTime")
    val expireTime: Long = 0L,
    @SerializedName("ErrorLevel")
    val errorLevel: String? = null,
    /** QR side length in dp. */
    @SerializedName("CodeSize")
    val codeSizeDp: Int = 200,
    /** Seconds a code is shown before the next one is made. */
    @SerializedName("ShowDuration")
    val showDuration: Int = 0,
    @SerializedName("CodeSeq")
    val codeSeq: Int = 0,
) {
    /**
     * id is the server's certId, while cardCertId is the traffic key the manager stores the cert
     * under.
     */
    val id: String get() = certId

    /** The cert with one use spent and the next code sequence. */
    fun decrementUseCount(): CardCert = copy(remainingUseCount = remainingUseCount - 1, codeSeq = codeSeq + 1)

    /**
     * This turns true once the remaining uses reach the threshold. For example, with
     * preUpdateCount 5, a remainingUseCount of 5 gives true and 6 gives false. A threshold of 0
     * never triggers.
     */
    fun needsCountPreUpdate(): Boolean = preUpdateCount > 0 && remainingUseCount <= preUpdateCount

    /**
     * Compares the server-time threshold with UtcTime.now(), and a threshold of 0 disables the
     * check. Once reached it stays true until the cert is replaced.
     */
    fun needsTimePreUpdate(): Boolean = preUpdateTime > 0 && UtcTime.now() >= preUpdateTime

    /** Usable: uses left and not expired. */
    fun isValid(): Boolean = remainingUseCount > 0 && (expireTime <= 0 || UtcTime.now() < expireTime)

    /**
     * Converts the dp size to pixels, truncating, e.g. 200 dp at density 2.75 gives 550 px.
     */
    fun codeSize(context: Context): Int = (codeSizeDp * context.resources.displayMetrics.density).toInt()
}
