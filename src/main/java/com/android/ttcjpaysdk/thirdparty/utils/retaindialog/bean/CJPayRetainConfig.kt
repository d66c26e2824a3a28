/*
 * Three texts for the native retain dialog's title and its two buttons, each empty until set.
 */
package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

import com.android.ttcjpaysdk.base.json.CJPayObject

/** The native retain dialog's texts from the settings (retain_config); empty ones take the bundled texts. */
class CJPayRetainConfig : CJPayObject {
    var retain_alert_title: String = ""
    var retain_alert_left_button_text: String = ""
    var retain_alert_right_button_text: String = ""
}
