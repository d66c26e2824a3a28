// Stand-ins for the security-lock subsystem's open and close flows
// (com.bytedance.ttcjpaysdk.code.common.securitylock.manage). The real flows verify the user's payment
// password or fingerprint and call the server; that subsystem is not in this build, so each call
// answers that the lock service is unavailable.
package com.bytedance.ttcjpaysdk.code.common.securitylock.manage

import android.content.Context
import com.bytedance.ttcjpaysdk.code.common.securitylock.callback.SLSwitchResultCallback
import com.bytedance.ttcjpaysdk.code.common.securitylock.model.SLLockType

const val SL_UNAVAILABLE_CODE = "-1"
const val SL_UNAVAILABLE_MSG = "security lock unavailable"

class SecurityLockOpenManager(val context: Context, val source: SLManageSource) {
    fun openSecurityLock(callback: SLSwitchResultCallback) = callback.onFail(SL_UNAVAILABLE_CODE, SL_UNAVAILABLE_MSG)

    fun openSecurityLockFingerprint(callback: SLSwitchResultCallback) = callback.onFail(SL_UNAVAILABLE_CODE, SL_UNAVAILABLE_MSG)
}

class SecurityLockCloseHelper(val context: Context, val source: SLManageSource) {
    fun closeSecurityLock(lockType: SLLockType, callback: SLSwitchResultCallback) =
        callback.onFail(SL_UNAVAILABLE_CODE, SL_UNAVAILABLE_MSG)
}
