/*
 * Receives the second CodePayLynxKeepDialog.show's button events and its load-failure fallback;
 * the dialog stays open until the implementation dismisses it.
 */
package com.bytedance.ttcjpaysdk.code.common.keep

import android.app.Dialog
import com.android.ttcjpaysdk.base.ui.dialog.LynxDialogEvent
import org.json.JSONObject

/**
 * The page that shows a Lynx retain dialog hears from it: each event the dialog's page sends,
 * with its parameters, and the fallback close when the page cannot be shown.
 */
interface ShowKeepDialogListener {
    fun handleFallback(dialog: Dialog)

    fun onHandlerEvent(dialog: Dialog, event: LynxDialogEvent, eventParams: JSONObject?)
}
