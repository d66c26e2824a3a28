/*
 * Holds the parsed event payload of a keep dialog page in nested objects. Every level is nullable,
 * so readers check extra_data and then ui_params before reading the chosen retain message.
 * has_choice_changed defaults to false when the page omits it.
 */
package com.android.ttcjpaysdk.base.ui.dialog.nativev2

import com.android.ttcjpaysdk.base.json.CJPayObject
import org.json.JSONObject

/**
 * The data a Lynx keep (retain) dialog page sends with its events: the retain choice the user
 * made (ui_params.choose_retain_msg) and the analytics params the page hands on to the success page.
 */
class CJPayLynxDialogEventData : CJPayObject {
    @JvmField var extra_data: ExtraData? = null

    class ExtraData : CJPayObject {
        @JvmField var ui_params: UiParams? = null
        @JvmField var tea_params_to_success: JSONObject? = null
    }

    class UiParams : CJPayObject {
        @JvmField var choose_retain_msg: JSONObject? = null
        /** Whether the user changed the offered choice in the dialog. */
        @JvmField var has_choice_changed: Boolean = false
    }
}
