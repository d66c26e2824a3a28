// Stand-in for the security-lock subsystem's logger (com.bytedance.ttcjpaysdk.code.common.securitylock).
package com.bytedance.ttcjpaysdk.code.common.securitylock.logger

import android.util.Log

object SLLogger {
    @JvmStatic
    fun d(tag: String, msg: String) = Log.d(tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String) = Log.i(tag, msg)
}
