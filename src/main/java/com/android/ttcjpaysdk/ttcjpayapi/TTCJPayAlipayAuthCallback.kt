/*
 * One callback, which receives the authorisation result as a mutable string-to-string map.
 */
package com.android.ttcjpaysdk.ttcjpayapi

/** Result of an Alipay authorisation: Alipay's result entries. */
interface TTCJPayAlipayAuthCallback {
    fun onAuthResult(result: MutableMap<String, String>)
}
