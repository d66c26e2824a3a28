/*
 * ICJPayRequest extends it; the network manager's Call sets a flag and disconnects.
 */
package com.android.ttcjpaysdk.base.network

/**
 * Something in flight that can be stopped.
 */
interface CancelAble {
    fun cancel()
}
