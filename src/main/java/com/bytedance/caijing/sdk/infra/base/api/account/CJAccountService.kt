/*
 * Both UI calls take the calling activity and answer through a callback rather than a return
 * value, while allUidList answers directly.
 */
package com.bytedance.caijing.sdk.infra.base.api.account

import android.app.Activity

/** The host's account system (sign-in, account switch). Registered by the host when it has one. */
interface CJAccountService {
    fun hostShowLogin(activity: Activity, params: CJHostLoginParams, callback: HostLoginResultCallback)

    fun showSwitchAccount(activity: Activity, callback: ICJPaySwitchAccountCallback)

    /** The uids the user can switch to. */
    fun allUidList(): List<String>
}
