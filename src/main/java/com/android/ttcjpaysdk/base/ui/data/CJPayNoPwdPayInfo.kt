/*
 * Three display texts filled by the JSON parser; each starts empty, so a missing key leaves that
 * text blank.
 */
package com.android.ttcjpaysdk.base.ui.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/**
 * What the server asks the user to confirm before a payment goes without a password (e.g. paying with
 * a card just bound): the dialog's title, its text and the confirm button's text.
 */
class CJPayNoPwdPayInfo : CJPayObject, Serializable {
    var title: String = ""
    var sub_title: String = ""
    var button_text: String = ""
}
