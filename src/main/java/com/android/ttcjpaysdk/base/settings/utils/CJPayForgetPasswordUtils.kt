/*
 * Logs where the forgot-password request came from and passes it straight to ForgotPwdNavigator.
 * No configuration is fetched despite the method's name, and scene appears only in the log line.
 */
package com.android.ttcjpaysdk.base.settings.utils

import android.content.Context
import com.android.ttcjpaysdk.base.settings.navigator.ForgotPwdNavigator
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/** The "forgot password" step of the pay pages. */
object CJPayForgetPasswordUtils {
    /** Opens the server's forgot-password page for the merchant and app; [scene] is where it was asked from. */
    @JvmStatic
    fun queryForgetPasswordConfig(appId: String?, merchantId: String?, context: Context?, scene: String? = null) {
        CJLogger.i("CJPayForgetPasswordUtils", "forget password from $scene")
        ForgotPwdNavigator.open(appId, merchantId, context)
    }
}
