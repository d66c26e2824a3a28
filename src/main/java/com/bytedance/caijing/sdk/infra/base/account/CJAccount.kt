/*
 * Wraps the host's user id in a CJHostUserInfo, building a new object on each call.
 */
package com.bytedance.caijing.sdk.infra.base.account

import com.bytedance.caijing.sdk.infra.base.env.CJEnv

object CJAccount {
    /** The user signed in to the host ([CJEnv.getHostUserId]); null while nobody is. */
    @JvmStatic
    fun getCurrentHostUserInfo(): CJHostUserInfo? =
        CJEnv.getHostUserId().takeIf { it.isNotEmpty() }?.let { CJHostUserInfo(it) }
}

/**
 * userId is never empty when the object is made by CJAccount.
 */
class CJHostUserInfo(val userId: String)
