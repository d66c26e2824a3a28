/*
 * Request and flow data for opening the pay code. The request bean marks verify_token for
 * encryption, and the two plain holders carry what to verify and the outcome.
 */
package com.bytedance.ttcjpaysdk.code.fkm.activate.bean

import com.bytedance.ttcjpaysdk.code.fkm.model.req.FkmEncryptedBaseReqBean
import com.google.gson.annotations.SerializedName

/** Opens (activates) the pay code for the user. */
class FkmActivateReqBean(
    @SerializedName("uid") var uid: String,
    @SerializedName("verify_token") var verifyToken: String = ""
) : FkmEncryptedBaseReqBean() {
    /**
     * Only verify_token is encrypted when FKM encryption is on; uid always goes as plain text.
     */
    override fun getEncryptedFieldNames(): List<String> = listOf("verify_token")
}

/** What the activate flow asks the user to verify. */
class VerifyParams(val verifyType: String, val verifyInfo: String = "")

/** The user's verification: success and the token it gave. */
class VerifyResult(val success: Boolean, val verifyToken: String = "", val errorMsg: String = "")
