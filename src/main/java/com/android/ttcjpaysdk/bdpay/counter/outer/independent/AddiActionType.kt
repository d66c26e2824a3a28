/*
 * Declares one action type, confirm, which carries a private string value.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent

enum class AddiActionType(id: Int, private val value: String) {
    CONFIRM(0, "confirm")      // 确认付款
}
