/*
 * Holds the new-card pre-charge answer; code and msg default to empty, so a missing code never
 * equals the success code.
 */
package com.android.ttcjpaysdk.bindcard.base.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.base.ui.data.CJPayNoPwdPayInfo

/** Answer of bytepay.cashdesk.new_card_pre_charge: "CD000000" lets the new card pay. */
class NewCardPreChargeBean : CJPayObject {
    var code: String = ""
    var msg: String = ""
    /** What the user confirms before paying; null when no confirmation is needed. */
    var secondary_confirm_info: CJPayNoPwdPayInfo? = null
}
