// Stand-in for the payee-code (SKM) subsystem's logger (com.bytedance.ttcjpaysdk.code.skm.utils).
package com.bytedance.ttcjpaysdk.code.skm.utils

import android.util.Log

object CJSkmLogger {
    @JvmStatic
    fun i(tag: String, msg: String) = Log.i(tag, msg)
}
