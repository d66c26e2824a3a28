/*
 * Reads the verify reason from the pay info and shows it as a toast when present; a null pay info
 * shows nothing.
 */
package com.android.ttcjpaysdk.thirdparty.verify.utils

import android.content.Context
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.UnifyPreVerifyVMContext

/** The hints a verify step shows as it starts. */
object VerifyHintUtil {
    /** Shows the pay info's verify_desc (why this verify is asked) as a toast; nothing when it is empty. */
    @JvmStatic
    fun showActionHintToast(payInfo: UnifyPreVerifyVMContext.PayInfo?, context: Context?) {
        val desc = payInfo?.verify_desc
        if (!desc.isNullOrEmpty()) CJPayBasicUtils.displayToast(context, desc)
    }
}
