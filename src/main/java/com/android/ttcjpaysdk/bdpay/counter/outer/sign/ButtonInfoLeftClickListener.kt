/*
 * Handles the left button of a tip dialog: it dismisses the dialog held in the shared reference
 * and logs the click with the main title and the left button's description.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.view.View
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import kotlin.jvm.internal.Ref

internal class ButtonInfoLeftClickListener(
    private val buttonInfo: CJPayButtonInfo,
    private val wrapper: CJPaySignOnlyWrapper,
    private val dialogRef: Ref.ObjectRef<CJPayCommonDialog>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        // If the reference holds no dialog, the dismiss is skipped but logging still runs, so the
        // event is recorded either way.
        dialogRef.element?.dismissSafely()

        wrapper.logger.uploadTipDialogClick(
            buttonInfo.main_title,
            buttonInfo.left_button_desc
        )
    }
}
