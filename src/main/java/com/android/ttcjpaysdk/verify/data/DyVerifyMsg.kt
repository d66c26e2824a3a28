/*
 * Valid when the inherited merchant and app ids are non-blank; the mobile and title fields are not
 * checked.
 */
package com.android.ttcjpaysdk.verify.data

class DyVerifyMsg(
    var mobile_mask: String = "",
    var mobile_type: String = "",
    var title_text: String = ""
) : DyVerifyBase() {

    fun isValid(): Boolean {
        return merchant_id.isNotBlank() && app_id.isNotBlank()
    }
}
