/*
 * Writes the payer page's info lines through CJSkmLogger under the Payer tag.
 */
package com.bytedance.ttcjpaysdk.code.skm.payer.logger

import com.bytedance.ttcjpaysdk.code.skm.utils.CJSkmLogger

/** The payer page's log. */
class CJSkmPayerLogger {
    fun i(msg: String) = CJSkmLogger.i("Payer", msg)
}
