// Stand-in for the security-lock subsystem's utils (com.bytedance.ttcjpaysdk.code.common.securitylock):
// the biometric type the lock can use; none without that subsystem.
package com.bytedance.ttcjpaysdk.code.common.securitylock.utils

object SLCommonUtils {
    @JvmStatic
    fun getBioType(): String = ""
}
