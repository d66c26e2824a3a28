/*
 * When clicked, records the view click and dismisses the dialog held in the shared reference. A
 * null element makes it do nothing beyond tracking.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.view.View
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import kotlin.jvm.internal.Ref

internal class NonBlockingPopupDismissListener(
    private val dialogRef: Ref.ObjectRef<CJPayCommonDialog>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        dialogRef.element?.dismissSafely()
    }
}
