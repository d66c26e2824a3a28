/*
 * Holds one option from an asset's option list as the JSON parser fills it: plain text fields, the
 * voucher tags and vouchers it shows, and extra show data. voucher_msg and data start null, so
 * readers must check them; the lists start empty.
 */
package com.android.ttcjpaysdk.base.ui.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.base.ui.component.tag.CJVoucherMsgBean
import java.io.Serializable

/** One display option of a pay asset (e.g. an instalment plan or a promotion), as the server lists them. */
class CJOptionShowInfo : CJPayObject, Serializable {
    /**
     * Kept as text, not as a number.
     */
    var option_index: String = ""
    var option_type: String = ""
    var promotion_scene: String = ""
    var title: String = ""
    var desc: String = ""
    /** The voucher tags this option shows. */
    var voucher_msg_info_list: ArrayList<FrontPayTypeData.VoucherMsgInfo> = ArrayList()
    /** The vouchers this option uses. */
    var voucher_msg: CJVoucherMsgBean? = null
    /** The option's extra show data. */
    var data: Data? = null

    class Data : CJPayObject, Serializable {
        /** The voucher texts the pay-and-X card shows with this option. */
        var recommend_voucher_info_list: ArrayList<CJPayUIComponent> = ArrayList()
    }
}
