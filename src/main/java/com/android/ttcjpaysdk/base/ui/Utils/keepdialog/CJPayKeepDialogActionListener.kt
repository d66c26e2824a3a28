/*
 * Callbacks that CJPayKeepDialogUtil fires with the config's twiceCheck flag, its keep dialog type
 * and the params it was given. onShow comes after a dialog is shown, and onContinue and onClose
 * come after the dialog is dismissed, when the user stays or leaves.
 */
package com.android.ttcjpaysdk.base.ui.Utils.keepdialog

import org.json.JSONObject

/**
 * What the user did with a keep (retain) dialog. Each call gets the twice-check flag and the code
 * the dialog was shown with, and the dialog's params.
 */
interface CJPayKeepDialogActionListener {
    fun onClose(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject)

    fun onContinue(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject)

    fun onShow(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject)
}

/** A listener that ignores every action; callers override the ones they need. */
open class CJPayKeepDialogActionListenerAdapter : CJPayKeepDialogActionListener {
    override fun onClose(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject) {}

    override fun onContinue(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject) {}

    override fun onShow(twiceCheck: Boolean, code: Int, keepDialogParams: JSONObject) {}
}
