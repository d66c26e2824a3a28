/*
 * addRequest claims a process id and removeRequest frees it; both lock the object, so two threads
 * can never both claim the same id.
 */
package com.android.ttcjpaysdk.base.network

/**
 * The payment requests in flight, by process id, so one process never sends two at once.
 */
object CJPayPaymentRequestManager {
    private val requests = HashSet<String>()

    /** false when a request of this process is already in flight. */
    @JvmStatic
    @Synchronized
    fun addRequest(processId: String): Boolean = requests.add(processId)

    @JvmStatic
    @Synchronized
    fun removeRequest(processId: String) {
        requests.remove(processId)
    }
}
