/*
 * Shows the SDK's toast text through CJPayBasicUtils.displayToast as a short toast.
 */
package com.android.ttcjpaysdk.base.ui.component

import android.content.Context
import android.widget.Toast
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils

/**
 * The SDK's toast: a message with an optional second line. [styleType] picks the toast's look on
 * the host (plain 0, success, failure ...); here every style is the system toast.
 */
object CJToast {
    /**
     * JvmOverloads lets Java call it with just context and message, or with trailing arguments
     * dropped from the end.
     */
    @JvmStatic
    @JvmOverloads
    fun showToast(
        context: Context?,
        message: String?,
        subMessage: String? = null,
        styleType: Int? = 0,
        extra: Map<String, String>? = null,
    ) {
        // An empty message shows nothing, even when a subMessage is given.
        if (context == null || message.isNullOrEmpty()) return
        // A subMessage goes on its own second line under the message.
        val text = if (subMessage.isNullOrEmpty()) message else "$message\n$subMessage"
        CJPayBasicUtils.displayToast(context, text, Toast.LENGTH_SHORT)
    }
}
