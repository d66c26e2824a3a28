/*
 * Builds retain dialogs around a Lynx card. Both versions refuse a finishing activity, give the
 * card the page name and JSON data, and release the card when the dialog is dismissed. The first
 * turns the two buttons and any other dismissal into KeepDialogCallback calls. The second keeps
 * the dialog open on clicks and hands each click to a ShowKeepDialogListener as a Lynx dialog
 * event.
 */
package com.bytedance.ttcjpaysdk.code.common.keep

import android.app.Activity
import android.app.AlertDialog
import com.android.ttcjpaysdk.base.ui.widget.CJAnnieXCard

/**
 * The retain dialog shown when the user leaves a code page: the Lynx page [lynxName] with the
 * dialog data, a "stay" button ([KeepDialogCallback.onExitClick]: the user leaves the dialog and
 * stays) and a close ([KeepDialogCallback.onCloseDialog] with how it was closed).
 */
object CodePayLynxKeepDialog {
    const val CLOSE_BUTTON = "close_button"
    const val CLOSE_CANCEL = "cancel"

    interface KeepDialogCallback {
        fun onExitClick()

        fun onCloseDialog(closeScene: String)
    }

    @JvmStatic
    fun show(activity: Activity, lynxName: String?, data: String, callback: KeepDialogCallback?): AlertDialog? {
        if (activity.isFinishing) return null
        val card = CJAnnieXCard(activity, object : CJAnnieXCard.ICJAnnieXCardView {
            override fun getSchema(): String? = lynxName
            override fun getCJData(): Any = data
            override fun getGlobalProps(): Map<String, Any>? = null
            override fun onLoadStart() {}
            override fun onLoadFailed(error: CJAnnieXCard.ErrorInfo) {}
        })
        card.load()
        // Button clicks also dismiss the dialog, so this flag stops the dismiss listener from
        // reporting a second close; a back press or outside touch leaves it false and yields
        // CLOSE_CANCEL.
        var handled = false
        return AlertDialog.Builder(activity)
            .setView(card)
            .setPositiveButton("Stay") { _, _ ->
                handled = true
                callback?.onExitClick()
            }
            .setNegativeButton("Close") { _, _ ->
                handled = true
                callback?.onCloseDialog(CLOSE_BUTTON)
            }
            .setOnDismissListener {
                card.release()
                if (!handled) callback?.onCloseDialog(CLOSE_CANCEL)
            }
            .show()
    }

    /**
     * The retain dialog whose page events go to [listener]: its confirm sends "on_confirm", its
     * close "on_cancel_and_leave"; a page that fails to load closes it through the fallback.
     */
    @JvmStatic
    fun show(activity: Activity, lynxName: String?, data: String, callback: ShowKeepDialogListener): AlertDialog? {
        if (activity.isFinishing) return null
        // Declared before the card so the card's load-failure callback can reach the dialog; while
        // it is still null, no fallback runs.
        var dialog: AlertDialog? = null
        val card = CJAnnieXCard(activity, object : CJAnnieXCard.ICJAnnieXCardView {
            override fun getSchema(): String? = lynxName
            override fun getCJData(): Any = data
            override fun getGlobalProps(): Map<String, Any>? = null
            override fun onLoadStart() {}
            override fun onLoadFailed(error: CJAnnieXCard.ErrorInfo) {
                dialog?.let { callback.handleFallback(it) }
            }
        })
        dialog = AlertDialog.Builder(activity)
            .setView(card)
            .setPositiveButton("Open", null)
            .setNegativeButton("Leave", null)
            .setOnDismissListener { card.release() }
            .create()
        // getButton returns the buttons only once the dialog is shown, which is why they are wired
        // here.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                callback.onHandlerEvent(dialog, com.android.ttcjpaysdk.base.ui.dialog.LynxDialogEvent.ON_CONFIRM, null)
            }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                callback.onHandlerEvent(dialog, com.android.ttcjpaysdk.base.ui.dialog.LynxDialogEvent.ON_CANCEL_AND_LEAVE, null)
            }
        }
        dialog.show()
        // The card loads after show, when dialog is already set, so a failed load can always reach
        // handleFallback.
        card.load()
        return dialog
    }
}
