/*
 * Closes the tip dialog when one of its buttons is clicked and logs the click with the dialog's
 * main title and the button's description. The dialog is read through a shared reference, so it
 * can be assigned after this listener is created.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.view.View
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import kotlin.jvm.internal.Ref

internal class ButtonInfoClickListener(
    private val buttonInfo: CJPayButtonInfo,
    private val wrapper: CJPaySignOnlyWrapper,
    private val dialogRef: Ref.ObjectRef<CJPayCommonDialog>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        // A null element means no dialog was stored in the reference; only the dismiss is skipped,
        // and the click is still logged.
        dialogRef.element?.dismissSafely()

        wrapper.logger.uploadTipDialogClick(
            buttonInfo.main_title,
            buttonInfo.button_desc
        )
    }
}
