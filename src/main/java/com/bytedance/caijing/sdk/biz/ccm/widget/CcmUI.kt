/*
 * Both overloads end in the text version, which does the checks.
 */
package com.bytedance.caijing.sdk.biz.ccm.widget

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** The ride-code pages' toasts. Nothing is shown without a context or with an empty text. */
object CcmUI {
    @JvmStatic
    fun showToast(context: Context?, text: String?) {
        if (context == null || text.isNullOrEmpty()) return
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showToast(context: Context?, @StringRes resId: Int) {
        if (context == null) return
        // An unknown resource id throws inside runCatching and becomes null, so nothing is shown.
        showToast(context, runCatching { context.getString(resId) }.getOrNull())
    }
}
