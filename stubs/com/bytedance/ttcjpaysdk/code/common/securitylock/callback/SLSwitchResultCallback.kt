// Stand-in for the security-lock subsystem (com.bytedance.ttcjpaysdk.code.common.securitylock): result
// of opening or closing the lock.
package com.bytedance.ttcjpaysdk.code.common.securitylock.callback

import com.bytedance.ttcjpaysdk.code.common.securitylock.model.SLLockType

interface SLSwitchResultCallback {
    fun onSuccess(lockType: SLLockType)
    fun onFail(retCode: String, msg: String)
}
