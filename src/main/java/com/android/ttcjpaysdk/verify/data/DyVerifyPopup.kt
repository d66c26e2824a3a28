/*
 * Holds popup dialog data: title, content, up to three buttons, a timeout and a content list. It
 * is valid when at least one button has a label.
 */
package com.android.ttcjpaysdk.verify.data

import com.android.ttcjpaysdk.base.service.DyVerifyFlow

class DyVerifyPopup(
    var title: String = "",
    var content: String = "",
    var button_forward: PopupButtonInfo = PopupButtonInfo("", "", "", true, ""),
    var button_backward: PopupButtonInfo = PopupButtonInfo("", "", "", false, ""),
    var button_single: PopupButtonInfo = PopupButtonInfo("", "", "", true, ""),
    var timeout: Int = 0,
    var icon_url: String = "",
    var content_list: ArrayList<ContentListItem> = arrayListOf(),
    var time_color: String = ""
) : DyVerifyBase() {

    /**
     * A labelled single button makes this a one-button dialog, whatever the forward and backward
     * labels hold.
     */
    fun isSingleDialog(): Boolean = button_single.label.isNotBlank()
    fun isValid(flow: DyVerifyFlow): Boolean {
        // The default buttons all have empty labels, so a popup built with only defaults is
        // invalid.
        return button_single.label.isNotBlank() || button_forward.label.isNotBlank() || button_backward.label.isNotBlank()
    }
}
