package com.android.ttcjpaysdk.base.service

import android.app.Activity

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
}
