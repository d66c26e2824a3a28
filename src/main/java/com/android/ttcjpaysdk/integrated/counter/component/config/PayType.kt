/*
 * Each channel carries the ptcode string that lookups match against server pay items.
 */
package com.android.ttcjpaysdk.integrated.counter.component.config

/** The pay channels of the integrated cashier, each with the ptcode the server names it by. */
enum class PayType(val ptcode: String) {
    WX("wx"),
    ALIPAY("alipay"),
    BYTEPAY("bytepay")
}
