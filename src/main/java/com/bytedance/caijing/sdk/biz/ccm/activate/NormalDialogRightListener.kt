/*
 * Confirm button of the plain dialog. It dismisses the dialog if one is set and runs onConfirm. It
 * then reports an unAccessPopClick with the fragment's source and pageFrom, the activity type text
 * as uniqueId and the caller's text.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import android.app.Dialog
import android.view.View
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import kotlin.jvm.internal.Ref

/**
 * 继续的点击回调。普通弹窗。
 */
internal class NormalDialogRightListener(
    dialog: Ref.ObjectRef<Dialog>,
    onConfirm: () -> Unit,
    activity: CcmActivateFragment,
    private val trafficId: String,
    scene: String,
    text: String
) : View.OnClickListener {
    /**
     * dialogRef.element is read at click time, so it can be filled in after the listener is built;
     * if it is still null, no dismissal happens.
     */
    private val dialogRef = dialog
    private val confirm = onConfirm
    private val fragment = activity
    private val activityType = scene
    private val eventValue = text
    override fun onClick(v: View) {
        ViewEventTracker.onViewClick(v)
        dialogRef.element?.dismiss()
        // confirm runs before the click event is recorded, the reverse of the agreement actions,
        // so an exception from confirm skips the event.
        confirm()
        // unAccessType is the eventValue the caller supplies, not a fixed string.
        CcmEvent.unAccessPopClick(
            source = fragment.source,
            trafficId = trafficId,
            pageFrom = fragment.pageFrom,
            uniqueId = fragment.getActivityTypeText(activityType),
            unAccessType = eventValue
        )
    }
}
