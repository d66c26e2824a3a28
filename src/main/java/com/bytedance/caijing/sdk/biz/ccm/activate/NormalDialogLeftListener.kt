/*
 * Cancel button of the plain dialog. It dismisses the dialog if one has been set, then reports an
 * unAccessPopClick event with the fragment's source and pageFrom, using the activity type text as
 * uniqueId.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import android.app.Dialog
import android.view.View
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmAnimateFragment
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import kotlin.jvm.internal.Ref

/**
 * 取消的点击回调。普通弹窗。
 */
internal class NormalDialogLeftListener(
        dialog: Ref.ObjectRef<Dialog>,
        activity: CcmActivateFragment,
        private val trafficId: String,
        scene: String
) : View.OnClickListener {
    /**
     * dialogRef.element is read at click time, so the dialog may be stored after this listener is
     * created.
     */
    private val dialogRef = dialog
    private val fragment = activity
    private val activityType = scene
    /**
     * Records the dismiss with the localized ccm_dialog_dismiss text as unAccessType, keyed by the
     * activity type text.
     */
    override fun onClick(v: View) {
        ViewEventTracker.onViewClick(v)
        // element can be null here; dismiss is skipped then, but the click event is still
        // recorded.
        dialogRef.element?.dismiss()
        // The cast requires the fragment to be a CcmAnimateFragment, because getStringRes is
        // called on that type.
        CcmEvent.unAccessPopClick(
            source = fragment.source,
            trafficId = trafficId,
            pageFrom = fragment.pageFrom,
            uniqueId = fragment.getActivityTypeText(activityType),
            unAccessType = (fragment as CcmAnimateFragment).getStringRes(R.string.ccm_dialog_dismiss)
        )
    }
}
