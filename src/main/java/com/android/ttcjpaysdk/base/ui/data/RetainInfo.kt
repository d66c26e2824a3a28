/*
 * Holds the server's title, message and stay and exit button texts for the native keep dialog. Any
 * of the fields may be null.
 */
package com.android.ttcjpaysdk.base.ui.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/** The server's texts for the native keep (retain) dialog shown when the user tries to leave. */
class RetainInfo : CJPayObject, Serializable {
    @JvmField var title: String? = null
    @JvmField var retain_msg_text: String? = null
    @JvmField var retain_button_text: String? = null
    @JvmField var exit_button_text: String? = null
}
