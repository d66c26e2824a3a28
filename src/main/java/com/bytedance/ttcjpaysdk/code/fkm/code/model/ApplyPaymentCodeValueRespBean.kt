/*
 * Gson fills this answer from the apply call. The offline value is decrypted on demand with the
 * FKM scene, while the online value is only flagged.
 */
package com.bytedance.ttcjpaysdk.code.fkm.code.model

import com.android.ttcjpaysdk.base.encrypt.CJEncryptScene
import com.android.ttcjpaysdk.base.encrypt.CJPayEncryptHelper
import com.bytedance.ttcjpaysdk.code.fkm.model.resp.FkmBaseRespBean
import com.google.gson.annotations.SerializedName

/**
 * The code-apply answer: the code instance's status, and the online code value or the offline
 * code data (JSON of the seed the offline codes are made from), each possibly encrypted.
 */
class ApplyPaymentCodeValueRespBean : FkmBaseRespBean() {
    @SerializedName("status")
    var status: String? = null

    @SerializedName("online_code_value")
    var onlineCodeValue: String? = null

    @SerializedName("online_code_encrypted")
    var onlineCodeEncrypted: Boolean = false

    @SerializedName("offline_code_value")
    var offlineCodeValue: String? = null

    @SerializedName("offline_code_encrypted")
    var offlineCodeEncrypted: Boolean = false

    /**
     * Only the flag is exposed here; nothing in this bean decrypts the online value.
     */
    fun isOnlineCodeEncrypted(): Boolean = onlineCodeEncrypted

    /** The offline code data in plain text; "" when it could not be decrypted. */
    fun getOfflineCode(): String? {
        val raw = offlineCodeValue
        // Plain or missing values come back untouched, so null stays null and "" stays "". Only a
        // non-empty encrypted value is decrypted.
        if (!offlineCodeEncrypted || raw.isNullOrEmpty()) return raw
        return CJPayEncryptHelper.decrypt(CJEncryptScene.FKM, raw, "fkm", "offlineCodeValue")
    }

    /**
     * Logs only the lengths of both code values, never the values themselves.
     */
    override fun toString(): String =
        "ApplyPaymentCodeValueRespBean(code=$errorCode, status=$status, online=${onlineCodeValue?.length}, offline=${offlineCodeValue?.length})"
}
