/*
 * Holds an access token and action URL, and counts as valid only when neither is blank.
 */
package com.android.ttcjpaysdk.verify.data

class DyVerify3DS(
    var access_token: String = "",
    var action_url: String = ""
) : DyVerifyBase() {

    fun isValid(): Boolean = access_token.isNotBlank() && action_url.isNotBlank()
}
