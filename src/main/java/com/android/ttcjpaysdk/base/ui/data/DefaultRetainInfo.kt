package com.android.ttcjpaysdk.base.ui.data

import java.io.Serializable

/**
 * The texts of the default (horizontal two-button) retain dialog: the continue button, the title,
 * the leave button and an optional message line.
 */
class DefaultRetainInfo(
    val bottom_retain_button_text: String?,
    val title: String?,
    val top_retain_button_text: String?,
    val retain_msg_text: String?,
) : Serializable
