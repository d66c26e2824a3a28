/*
 * One method per outcome: success hands over the unlocked data, failure an error code and its
 * text.
 */
package com.android.ttcjpaysdk.base.service

/** The result of a fingerprint verify. */
interface ICJPayFingerprintVerifyCallback {
    /** [data] is the "|"-separated secret record the fingerprint unlocked. */
    fun onVerifySucceeded(data: String)

    fun onVerifyFailed(errorCode: Int, errString: String)
}
