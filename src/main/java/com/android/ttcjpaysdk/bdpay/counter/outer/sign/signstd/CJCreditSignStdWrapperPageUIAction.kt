/*
 * The std page UI shows the account row only for this action type and routes its taps here.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

/** The credit sign page's actions: the std page's, plus the account row's log in and switch account. */
interface CJCreditSignStdWrapperPageUIAction : CJSignContract.IAction {
    fun onLoginClick()

    fun onSwitchAccountClick()
}
