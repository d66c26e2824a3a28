/*
 * Holds fingerprint verification data, valid only when verify_type is exactly "FINGER" and uid,
 * did and the inherited merchant and app ids are all non-blank.
 */
package com.android.ttcjpaysdk.verify.data

class DyVerifyFingerPrint(
    var toast: String = "",
    var uid: String = "",
    var aid: String = "",
    var did: String = "",
    var verify_type: String = ""
) : DyVerifyBase() {

    fun isValid(): Boolean {
        return verify_type == "FINGER" &&
                uid.isNotBlank() &&
                merchant_id.isNotBlank() &&
                app_id.isNotBlank() &&
                did.isNotBlank()
    }
}
