/*
 * Empty completion action for the sign query that runs after the Lynx page returns.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

internal class ButtonInfoLynxCompleteAction : () -> Unit {

    override fun invoke() {
        //do nothing
    }
}
