package com.android.ttcjpaysdk.base.service

import android.app.Activity
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo

/** The outer (started from another app) pay counter's dialogs and loading. */
interface IOuterPayService {
    /**
     * Shows [errorMsg] with one button, for the outer call [callbackId]; [onConfirm] runs on the
     * button. [isPageShown]: the page already shows data, so the flow need not end with the dialog.
     */
    fun showSingleBtnErrorDialog(
        activity: Activity?,
        callbackId: Int,
        errorMsg: String,
        onConfirm: (() -> Unit)? = null,
        isPageShown: Boolean = false,
    )

    /** Hides the loading the host shows for the outer call [callbackId]. */
    fun hideOuterLoading(callbackId: Int)

    /**
     * Shows a two-button tips dialog from [buttonInfo] (main_title, left/right_button_desc) for the
     * outer call [callbackId]; [onLeft]/[onRight] run on the buttons, [onDismiss] when it closes.
     */
    fun showTipsDialog(
        activity: Activity?,
        callbackId: Int,
        buttonInfo: CJPayButtonInfo,
        cancelable: Boolean,
        onLeft: () -> Unit,
        onRight: () -> Unit,
        onDismiss: () -> Unit,
    )
}
