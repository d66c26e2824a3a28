/*
 * Implements the SDK's CJAccountService for the example host with a single fixed user id. Login
 * and account-switch requests answer their callbacks synchronously, without showing anything, and
 * allUidList always returns a one-element list.
 */
package com.android.ttcjpaysdk.example

import android.app.Activity
import com.bytedance.caijing.sdk.infra.base.api.account.CJAccountService
import com.bytedance.caijing.sdk.infra.base.api.account.CJHostLoginParams
import com.bytedance.caijing.sdk.infra.base.api.account.HostLoginResultCallback
import com.bytedance.caijing.sdk.infra.base.api.account.ICJPaySwitchAccountCallback

/**
 * The host's account system as the example host has it: one logged-in user ([uid]); sign-in and
 * account switch succeed at once.
 */
class HostAccountService(private val uid: String = "10001") : CJAccountService {
    override fun hostShowLogin(activity: Activity, params: CJHostLoginParams, callback: HostLoginResultCallback) {
        // Every call answers code 0 with the same message; the activity and params are not read.
        callback.onResult(0, "login ok")
    }

    override fun showSwitchAccount(activity: Activity, callback: ICJPaySwitchAccountCallback) {
        callback.onSwitchAccountResult()
    }

    override fun allUidList(): List<String> = listOf(uid)
}
