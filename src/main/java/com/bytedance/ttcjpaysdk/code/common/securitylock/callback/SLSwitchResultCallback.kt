/*
 * Ends the open and close flows; SecurityLockManagers calls onSuccess after caching the lock type
 * the server answered.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.callback

import com.bytedance.ttcjpaysdk.code.common.securitylock.model.SLLockType

/** Result of opening or closing the security lock: the lock type now set, or why it failed. */
interface SLSwitchResultCallback {
    fun onSuccess(lockType: SLLockType)
    fun onFail(retCode: String, msg: String)
}
