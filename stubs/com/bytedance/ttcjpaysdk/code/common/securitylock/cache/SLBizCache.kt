// Stand-in for the security-lock subsystem's cache (com.bytedance.ttcjpaysdk.code.common.securitylock):
// the lock type the user has set. Nothing in this build sets a lock, so it stays CLOSED.
package com.bytedance.ttcjpaysdk.code.common.securitylock.cache

import com.bytedance.ttcjpaysdk.code.common.securitylock.model.SLLockType

object SLBizCache {
    @JvmStatic
    fun getLockType(): SLLockType = SLLockType.CLOSED
}
