/*
 * Passes a scheme string to the open-scheme callback registered on CJPayCallBackCenter. The
 * optional function runs only when that hand-off throws.
 */
package com.android.ttcjpaysdk.thirdparty.utils

import android.app.Activity
import com.android.ttcjpaysdk.base.CJPayCallBackCenter

object CJPayOpenSchemeUtils {

    /**
     * scheme 拉起主app
     * scheme可能会出现乱码和敏感字符，这里处理一下
     */
    @JvmStatic
    fun openScheme2(scheme: String, activity: Activity?, function: (() -> Unit)? = null) {
        try {
            val safeScheme = String(scheme.toByteArray(), Charsets.UTF_8)
            // The Activity-taking callback is used only when an activity is given. Otherwise the
            // plain callback is used. With neither registered nothing happens and function is not
            // called.
            when {
                CJPayCallBackCenter.getInstance().getOpenSchemeWithContextInterface() != null &&
                    activity != null -> {
                    CJPayCallBackCenter.getInstance().getOpenSchemeWithContextInterface().openScheme(activity, safeScheme)
                }
                CJPayCallBackCenter.getInstance().getOpenSchemeInterface() != null -> {
                    CJPayCallBackCenter.getInstance().getOpenSchemeInterface().openScheme(safeScheme)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            function?.invoke()
        }
    }

}
