/*
 * Builds click listeners for dialog buttons; the action code is fixed when the listener is made
 * and checked at click time.
 */
package com.android.ttcjpaysdk.thirdparty.utils

import android.view.View
import androidx.fragment.app.Fragment
import com.android.ttcjpaysdk.base.settings.navigator.ForgotPwdNavigator
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog

/**
 * Turns a button action of the server's button info into a click listener: every action closes the
 * dialog; [ACTION_FORGET_PWD] then opens the forgot-password page.
 */
object ButtonActionHelper {
    const val ACTION_CLOSE = 1
    const val ACTION_FORGET_PWD = 2

    /** What a dialog button does besides its action: close the dialog it sits in. */
    interface ActionCallback {
        fun closeDialog()
    }

    @JvmStatic
    fun createActionListener(
        action: Int,
        dialog: CJPayCommonDialog?,
        fragment: Fragment?,
        merchantId: String?,
        appId: String?,
        callback: ActionCallback?,
    ): View.OnClickListener = View.OnClickListener {
        // The dialog and the callback both close before any navigation, and either one is skipped
        // when null. Action codes other than ACTION_FORGET_PWD only close the dialog.
        dialog?.dismiss()
        callback?.closeDialog()
        if (action == ACTION_FORGET_PWD) ForgotPwdNavigator.open(appId, merchantId, fragment?.context)
    }
}
