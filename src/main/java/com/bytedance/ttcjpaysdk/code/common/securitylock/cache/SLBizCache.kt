/*
 * Reads and writes the lock type under a key that includes the host user id, so each account on
 * the device keeps its own value.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.cache

import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.caijing.sdk.infra.base.kvstore.CJKvStore
import com.bytedance.ttcjpaysdk.code.common.securitylock.model.SLLockType

/**
 * The lock type the server last answered for the current user, kept in the SDK's KV store so the
 * lock state is known at once (CLOSED until the server set one).
 */
object SLBizCache {
    private const val SP_NAME = "cj_pay_security_lock"

    private fun key() = "lock_type_" + CJEnv.getHostUserId()

    @JvmStatic
    fun getLockType(): SLLockType = SLLockType.fromValue(CJKvStore.getSp(SP_NAME).getString(key(), null))

    @JvmStatic
    fun setLockType(lockType: SLLockType) {
        // apply writes asynchronously, but later reads of the same preferences see the new value
        // at once.
        CJKvStore.getSp(SP_NAME).edit().putString(key(), lockType.value).apply()
    }
}
