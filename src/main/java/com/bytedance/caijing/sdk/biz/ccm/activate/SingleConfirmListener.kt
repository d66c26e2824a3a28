/*
 * Handles the single confirm button of the unaccess pop-up. It tracks the click, dismisses the
 * dialog held in the shared reference, then reports the click with the fragment's source and
 * pageFrom. The dialog sits in a Ref.ObjectRef so it can be filled in after this listener is
 * built; if the reference is still unset, dismiss is skipped.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import android.app.Dialog
import android.view.View
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import kotlin.jvm.internal.Ref

internal class SingleConfirmListener(
        private val dialogRef: Ref.ObjectRef<Dialog>,
        private val fragment: CcmActivateFragment,
        private val trafficId: String,
        private val unAccessType: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        ViewEventTracker.onViewClick(v)
        dialogRef.element?.dismiss()
        // Sends the event map directly; unlike the normal dialog clicks it carries no uniqueId and
        // uses the given unAccessType.
        CcmEvent.onEvent("C_ridecode_unaccess_pop_click", hashMapOf<String, Any>(
            "source" to fragment.source,
            "traffic_id" to trafficId,
            "page_from" to fragment.pageFrom,
            "unaccess_type" to unAccessType
        ))
    }
}
