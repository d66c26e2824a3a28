package com.android.ttcjpaysdk.kmp.base.account

/** The KMP pages' account helper, over the SDK's account ([com.bytedance.caijing.sdk.infra.base.account.CJAccount]). */
object CJAccount {
    /** The uid signed in to the host; "" while nobody is. */
    fun getCurrentUid(): String =
        com.bytedance.caijing.sdk.infra.base.account.CJAccount.getCurrentHostUserInfo()?.userId.orEmpty()
}
