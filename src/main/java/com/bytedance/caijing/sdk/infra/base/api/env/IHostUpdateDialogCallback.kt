/*
 * CJHostService's default showUpdateDialog calls only canOpenDialog, with isTip set to false.
 */
package com.bytedance.caijing.sdk.infra.base.api.env

/** Callback of the host's app-upgrade dialog. */
interface IHostUpdateDialogCallback {
    fun onDialogDismiss()

    /** Whether the dialog could open: [isTip] true when it shows, [errMsg] why it could not. */
    fun canOpenDialog(isTip: Boolean, errMsg: String)
}
