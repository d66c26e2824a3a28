/*
 * Plain holder whose strings start as "" and create_time as 0 until the fields are filled.
 */
package com.android.ttcjpaysdk.integrated.counter.data

import com.android.ttcjpaysdk.base.json.CJPayObject

/** The promotion process of a payment, sent back with the pay type it was computed for. */
class PromotionProcessInfo : CJPayObject {
    var process_id: String? = ""
    var process_info: String? = ""
    var create_time: Long = 0
}
