/*
 * Shows a keep dialog as an AlertDialog that wraps a hybrid card. It connects the dialog's Stay,
 * Leave and cancel actions, and the card's load failure, to the caller's callbacks. The card is
 * built first and the dialog second, and the card loads only after the dialog is assigned and
 * shown. So a failure reported during load always finds a dialog to pass to the fallback.
 */
package com.android.ttcjpaysdk.base.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import com.android.ttcjpaysdk.base.ui.widget.CJAnnieXCard
import org.json.JSONObject

/**
 * The Lynx keep (retain) dialog: the page [showLynxDialog] is given, rendered in a hybrid card
 * with the params. The page's events go to the caller's handlers by [LynxDialogEvent]; its stay
 * and leave buttons send "on_confirm" and "on_cancel_and_leave", back sends "on_cancel". A page
 * that fails to load hands the dialog to the fallback.
 */
object CJPayLynxKeepDialog {

    @JvmStatic
    fun showLynxDialog(
        url: String,
        activity: Activity,
        eventMap: Map<LynxDialogEvent, (Dialog, JSONObject?) -> Unit>,
        params: Map<String, Any?>,
        onShow: () -> Unit,
        onFallback: (Dialog) -> Unit,
        canceledOnTouchOutside: Boolean,
        isFullScreen: Boolean,
        needFallback: Boolean,
    ): Dialog? {
        // A finishing activity cannot host a dialog, so this returns null and no callback runs.
        if (activity.isFinishing) return null
        var dialog: AlertDialog? = null
        var failed = false
        // Each param becomes a key of the page data. A null value adds no key, because
        // JSONObject.put removes the name when given null.
        val data = JSONObject().apply { params.forEach { (k, v) -> put(k, v) } }
        val card = CJAnnieXCard(activity, object : CJAnnieXCard.ICJAnnieXCardView {
            override fun getSchema(): String = url
            override fun getCJData(): Any = data
            override fun getGlobalProps(): Map<String, Any>? = null
            override fun onLoadStart() {}
            override fun onLoadFailed(error: CJAnnieXCard.ErrorInfo) {
                failed = true
                if (needFallback) dialog?.let { onFallback(it) }
            }
        })
        val d = AlertDialog.Builder(activity)
            .setView(card)
            .setPositiveButton("Stay", null)
            .setNegativeButton("Leave", null)
            .setOnDismissListener { card.release() }
            .create()
        dialog = d
        d.setCanceledOnTouchOutside(canceledOnTouchOutside)
        d.setOnCancelListener { dispatchEvent(d, eventMap, LynxDialogEvent.ON_CANCEL.eventName, null) }
        // The buttons exist only once the dialog is shown. Replacing their listeners here stops
        // AlertDialog's automatic dismiss, so the handlers decide whether the dialog closes.
        d.setOnShowListener {
            d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                dispatchEvent(d, eventMap, LynxDialogEvent.ON_CONFIRM.eventName, null)
            }
            d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                dispatchEvent(d, eventMap, LynxDialogEvent.ON_CANCEL_AND_LEAVE.eventName, null)
            }
        }
        d.show()
        card.load()
        // A failure reported during load skips onShow, even though the dialog is on screen and is
        // returned.
        if (failed) return d
        onShow()
        return d
    }

    /** Runs the handler of the page event named [eventName]; false when none handles it. */
    @JvmStatic
    fun dispatchEvent(
        dialog: Dialog,
        eventMap: Map<LynxDialogEvent, (Dialog, JSONObject?) -> Unit>,
        eventName: String,
        data: JSONObject?,
    ): Boolean {
        // Example: "on_pay" maps to ON_PAY, but the call returns false if the map has no ON_PAY
        // handler. A name not in the enum also returns false.
        val event = LynxDialogEvent.values().firstOrNull { it.eventName == eventName } ?: return false
        val handler = eventMap[event] ?: return false
        handler(dialog, data)
        return true
    }
}
