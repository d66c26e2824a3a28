/*
 * Receives the outcome of hostShowLogin as a code and a message.
 */
package com.bytedance.caijing.sdk.infra.base.api.account

interface HostLoginResultCallback {
    /** [code] 0 is a successful sign-in. */
    fun onResult(code: Int, msg: String)
}
