/*
 * Serializable holder of the name, the identity type and the masked identity number, each empty by
 * default.
 */
package com.android.ttcjpaysdk.bindcard.base.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/** The real-name (identity) info the bind-card pages send with a card. */
class CJPayRealNameBean : CJPayObject, Serializable {
    var name: String = ""
    var id_type: String = ""
    var id_code_mask: String = ""
}
