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
}
