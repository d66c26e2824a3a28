/*
 * Holds the Gson-filled answer of both cert calls on top of the base response. Every part is
 * nullable, and a call reads only the parts it expects. The managers check serverRetCmd (card call
 * only), then success, then stepCode, then the cert, in that order.
 */
package com.bytedance.caijing.sdk.biz.ccm.cert

import com.bytedance.caijing.sdk.biz.ccm.network.CcmBaseResp
import com.google.gson.annotations.SerializedName

/**
 * Answer of the card- and device-cert requests: the cert, or a step code (with verify parameters
 * for a password check), or a server card to show.
 */
class CertResp : CcmBaseResp() {
    @SerializedName("CardCert")
    var cardCert: CardCert? = null

    @SerializedName("DeviceCert")
    var deviceCert: DeviceCert? = null

    @SerializedName("StepCode")
    var stepCode: String? = null

    /**
     * Read only when stepCode is set, and passed on unparsed to onVerify for a password check.
     */
    @SerializedName("VerifyPara")
    var verifyPara: String? = null

    @SerializedName("ServerRetCmd")
    var serverRetCmd: ServerRetCmd? = null
}
