/*
 * A plain holder filled from JSON by CJPayJsonParser. The snake_case names are the JSON keys,
 * texts default to empty and sex to null.
 */
package com.android.ttcjpaysdk.facelive.data

import com.android.ttcjpaysdk.base.json.CJPayObject

/**
 * What the face guide shows, from the verify's configuration params: its texts, the agreement an
 * unsigned user agrees to, the model sex of the face SDK, and the page style ("half" for the half
 * panel, anything else for the dialog).
 */
class CJPayFacePanelPageConfigParams : CJPayObject {
    var main_title_desc: String? = ""
    var subhead_desc: String? = ""
    var signed_button_desc: String? = ""
    var unsigned_button_desc: String? = ""
    var agreement_desc: String? = ""
    var agreement_url: String? = ""
    var sex: String? = null
    var page_style: String? = ""
}
