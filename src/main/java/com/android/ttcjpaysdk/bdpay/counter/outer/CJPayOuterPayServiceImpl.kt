/*
 * Shows the outer counter's dialogs with AlertDialog and hides its branded loading. Both dialog
 * methods return without showing anything when the activity is null or finishing. hideOuterLoading
 * hides the loading through CJPayDyBrandLoadingUtils for every call id alike.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.android.ttcjpaysdk.base.service.IOuterPayService
import com.android.ttcjpaysdk.base.ui.Utils.CJPayDyBrandLoadingUtils
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo

/** The outer counter's dialogs and loading (registered by the init as IOuterPayService). */
class CJPayOuterPayServiceImpl : IOuterPayService {
    override fun showSingleBtnErrorDialog(
        activity: Activity?,
        callbackId: Int,
        errorMsg: String,
        onConfirm: (() -> Unit)?,
        isPageShown: Boolean,
    ) {
        if (activity == null || activity.isFinishing) return
        // Not cancelable, so the button is the only way out: onConfirm runs first, then the page
        // finishes when isPageShown is false.
        AlertDialog.Builder(activity)
            .setMessage(errorMsg)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                onConfirm?.invoke()
                // A page that shows no data has nothing left to offer: the dialog ends it.
                if (!isPageShown) activity.finish()
            }
            .show()
    }

    override fun hideOuterLoading(callbackId: Int) {
        CJPayDyBrandLoadingUtils.hideLoading()
    }

    override fun showTipsDialog(
        activity: Activity?,
        callbackId: Int,
        buttonInfo: CJPayButtonInfo,
        cancelable: Boolean,
        onLeft: () -> Unit,
        onRight: () -> Unit,
        onDismiss: () -> Unit,
    ) {
        if (activity == null || activity.isFinishing) return
        // Back or outside taps dismiss the dialog only when cancelable is true. onDismiss also
        // runs after either button, since a button press dismisses the dialog.
        AlertDialog.Builder(activity)
            .setTitle(buttonInfo.main_title)
            .setCancelable(cancelable)
            .setNegativeButton(buttonInfo.left_button_desc) { _, _ -> onLeft() }
            .setPositiveButton(buttonInfo.right_button_desc) { _, _ -> onRight() }
            .setOnDismissListener { onDismiss() }
            .show()
    }
}
