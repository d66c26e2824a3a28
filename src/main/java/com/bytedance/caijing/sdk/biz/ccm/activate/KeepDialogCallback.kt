/*
 * Reacts to events sent by the retain dialog's front end. Confirm-type events dismiss the dialog,
 * store its params on the fragment and post KeepDialogConfirmRunnable to the UI thread. Agreement
 * select and unselect post their own runnables and leave the dialog open. Of the two cancel
 * events, only ON_CANCEL_AND_LEAVE also backs out. handleFallback dismisses the dialog and backs
 * out in one step.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import android.app.Dialog
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ui.dialog.LynxDialogEvent
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.ttcjpaysdk.code.common.keep.ShowKeepDialogListener
import org.json.JSONObject

internal class KeepDialogCallback(
        activity: CcmActivateFragment,
        private val trafficId: String
) : ShowKeepDialogListener {
    private val fragment = activity

    /**
     * Dismisses the keep dialog and sends a back press to the host activity; if the fragment has
     * no activity, only the dismissal happens.
     */
    override fun handleFallback(dialog: Dialog) {
        CcmLogger.d("CcmActivateFragment", "兜底关闭处理")
        dialog.dismissSafely()
        // onBackPressed is called only while the fragment is still attached to an activity.
        fragment.activity?.onBackPressed()
    }

    override fun onHandlerEvent(dialog: Dialog, event: LynxDialogEvent, params: JSONObject?) {
        CcmLogger.d("CcmActivateFragment", "收到前端的事件：${event.eventName}")
        when (event) {
            // All three events share one path, and the event itself is passed into the runnable.
            LynxDialogEvent.ON_CONFIRM, LynxDialogEvent.ON_PAY, LynxDialogEvent.ON_AGREEMENT_POPUP_CONFIRM -> {
                dialog.dismissSafely()
                // keepDialogJson is set before the runnable is posted, so it is already updated
                // when the runnable runs.
                fragment.keepDialogJson = CcmKeepDialogUtil.monitorParams(params)
                CJPool.runOnUIThread(
                    KeepDialogConfirmRunnable(
                        event,
                        fragment,
                        trafficId
                    )
                )
            }
            // A plain cancel only closes the dialog and keeps the user on the page;
            // ON_CANCEL_AND_LEAVE also backs out.
            LynxDialogEvent.ON_CANCEL -> {
                dialog.dismissSafely()
            }
            LynxDialogEvent.ON_CANCEL_AND_LEAVE -> {
                dialog.dismissSafely()
                fragment.activity?.onBackPressed()
            }
            LynxDialogEvent.STATUS_PAGE_LOAD_SUCCESS -> {
                CcmLogger.d("CcmActivateFragment", "挽留弹窗加载成功")
            }
            // Agreement toggles do not dismiss the dialog; the change is applied on the UI thread
            // through a runnable.
            LynxDialogEvent.ON_SELECT_AGREEMENT -> {
                CJPool.runOnUIThread(
                    KeepDialogSelectRunnable(
                        fragment
                    )
                )
            }
            LynxDialogEvent.ON_UNSELECT_AGREEMENT -> {
                CJPool.runOnUIThread(
                    KeepDialogUnselectRunnable(
                        fragment
                    )
                )
            }
            else -> {
                // Any other event is logged and otherwise ignored.
                CcmLogger.w("CcmActivateFragment", "预期外的挽留弹窗事件：${event.eventName}")
            }
        }
    }
}
