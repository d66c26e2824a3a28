/*
 * Answers showSwitchAccount with either success or a failure that has an optional code and
 * message.
 */
package com.bytedance.caijing.sdk.infra.base.api.account

interface ICJPaySwitchAccountCallback {
    fun onSwitchAccountResult()

    fun onSwitchAccountFail(errorCode: String?, errorMessage: String?)
}
