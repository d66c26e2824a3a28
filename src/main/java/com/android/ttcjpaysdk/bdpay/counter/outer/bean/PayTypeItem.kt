/*
 * Holds one pay type row of the sign-only list; every field, status included, is a string that
 * defaults to empty.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/** A pay type of the sign-only page's list, as the sign-info answer gives it. */
class PayTypeItem : CJPayObject, Serializable {
    var pay_type: String = ""
    var title: String = ""
    var sub_title: String = ""
    var icon_url: String = ""
    var bank_card_id: String = ""
    var status: String = ""
}
