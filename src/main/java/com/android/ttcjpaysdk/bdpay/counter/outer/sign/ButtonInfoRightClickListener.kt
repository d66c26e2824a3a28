/*
 * Handles the right button of a tip dialog: it opens the button's jump URL as a Lynx page with the
 * wrapper's extra params, then dismisses the dialog and logs the click with the right button's
 * description.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.view.View
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.utils.CJPayH5LynxUtil
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import kotlin.jvm.internal.Ref

internal class ButtonInfoRightClickListener(
    private val buttonInfo: CJPayButtonInfo,
    private val wrapper: CJPaySignOnlyWrapper,
    private val dialogRef: Ref.ObjectRef<CJPayCommonDialog>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        // The callback queries sign state again once this page returns, so the sign state is
        // fetched after the user leaves the page.
        CJPayH5LynxUtil.openLynxPageWithCallback(
            wrapper.activity,
            buttonInfo.jump_url,
            wrapper.extraParams,
            ButtonInfoLynxCallback(wrapper)
        )
        // The dialog is closed only after the page launch has been requested; a null reference
        // skips this step.
        dialogRef.element?.dismissSafely()

        wrapper.logger.uploadTipDialogClick(
            buttonInfo.main_title,
            buttonInfo.right_button_desc
        )
    }
}
