/*
 * Holds the click listener for server dialogs' buttons. The dialog is held through a Ref because
 * the listener is built before the dialog exists.
 */
package com.android.ttcjpaysdk.bindcard.base.utils

import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.thirdparty.utils.ButtonActionHelper
import kotlin.jvm.internal.Ref

/** The bind-card pages' server dialogs. */
object BindCardDialogManager {
    /**
     * Closes the dialog held by [dialogRef] (set after the buttons were made), then runs [onClose].
     */
    class DialogButtonClickListener(
        private val dialogRef: Ref.ObjectRef<CJPayCommonDialog?>,
        private val onClose: (() -> Unit)?,
    ) : ButtonActionHelper.ActionCallback {
        /**
         * Dismisses first, then runs the callback. If the ref was never filled, nothing is
         * dismissed but onClose still runs.
         */
        override fun closeDialog() {
            dialogRef.element?.dismiss()
            onClose?.invoke()
        }
    }
}
