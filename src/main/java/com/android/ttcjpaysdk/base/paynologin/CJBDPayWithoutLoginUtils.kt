/*
 * A process-wide flag: being volatile, a value set on one thread is seen by request threads, and
 * it stays set until changed again.
 */
package com.android.ttcjpaysdk.base.paynologin

/**
 * Whether the current payment runs in the host's "pay without login" mode, where the user has no
 * logged-in account. The host's entry sets it for such a payment; requests then tell the server.
 */
object CJBDPayWithoutLoginUtils {
    @Volatile
    private var payWithoutLogin = false

    @JvmStatic
    fun isPayWithoutLogin(): Boolean = payWithoutLogin

    @JvmStatic
    fun setPayWithoutLogin(value: Boolean) {
        payWithoutLogin = value
    }
}
