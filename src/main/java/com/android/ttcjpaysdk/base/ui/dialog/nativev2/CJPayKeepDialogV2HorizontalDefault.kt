/*
 * Draws the native keep dialog from DefaultRetainInfo. It routes its two buttons and back through
 * the config's event callbacks, handing itself over as the dialog.
 */
package com.android.ttcjpaysdk.base.ui.dialog.nativev2

import android.app.Activity
import android.view.View
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.RetainInfoV2Config
import com.android.ttcjpaysdk.base.ui.data.DefaultRetainInfo
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.ui.dialog.LynxDialogEvent

/**
 * The default retain dialog: a title (and message) over two side-by-side buttons. Continue sends
 * the config's "on_confirm" handler, leave "on_cancel_and_leave", back "on_cancel", as the Lynx
 * retain page would.
 */
class CJPayKeepDialogV2HorizontalDefault(
    activity: Activity,
    themeResId: Int,
    info: DefaultRetainInfo,
    private val config: RetainInfoV2Config,
    canceledOnTouchOutside: Boolean,
) : CJPayCommonDialog(activity, themeResId) {

    init {
        // The bottom retain text goes on the left (continue) button and the top text on the right
        // (leave). With no single text, each button shows when its text is non-empty.
        setTexts(info.title, info.retain_msg_text, info.bottom_retain_button_text, info.top_retain_button_text, null)
        setListeners(
            View.OnClickListener { send(LynxDialogEvent.ON_CONFIRM) },
            View.OnClickListener { send(LynxDialogEvent.ON_CANCEL_AND_LEAVE) },
            null,
        )
        setCanceledOnTouchOutside(canceledOnTouchOutside)
        setOnCancelListener { send(LynxDialogEvent.ON_CANCEL) }
    }

    private fun send(event: LynxDialogEvent) {
        // A missing callback map or event entry makes the action do nothing. The dialog never
        // dismisses itself, so each handler must.
        config.eventCallback?.get(event)?.invoke(this, null)
    }
}
