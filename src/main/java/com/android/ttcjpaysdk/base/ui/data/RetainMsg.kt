/*
 * Holds the amount, crossed-out price, voucher flag, voucher label and folded voucher info that a
 * retain choice shows. Every field is nullable, the Boolean flag included.
 */
package com.android.ttcjpaysdk.base.ui.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/** The amount and voucher texts a retain choice puts on the pay page. */
class RetainMsg : CJPayObject, Serializable {
    @JvmField var standard_show_amount: String? = null
    @JvmField var crossed_price: String? = null
    @JvmField var need_show_voucher_enhance: Boolean? = null
    @JvmField var standard_voucher_label: String? = null
    @JvmField var fold_voucher_info: FrontPayTypeData.HomePageFoldVoucherInfo? = null
}
