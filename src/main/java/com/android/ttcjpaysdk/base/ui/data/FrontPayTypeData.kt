/*
 * Groups two JSON holders under one outer class that has no fields of its own.
 */
package com.android.ttcjpaysdk.base.ui.data

import com.android.ttcjpaysdk.base.json.CJPayObject

class FrontPayTypeData {
    /** Voucher message of a pay type: left and right texts and the CJVoucherItemView style. */
    class VoucherMsgInfo : CJPayObject {
        /**
         * Same fields as AssetInfoBean.VoucherMsgInfo, but this class is not Serializable.
         */
        @JvmField var left_msg: String = ""
        @JvmField var right_msg: String = ""
        @JvmField var tag_show_type: String = ""
    }

    /** The folded voucher texts of the home page: the voucher lines, and the lines a retain choice shows. */
    class HomePageFoldVoucherInfo : CJPayObject {
        /**
         * All four fields start null, unlike the empty defaults elsewhere, so readers must check
         * them before use.
         */
        @JvmField var voucher_desc: ArrayList<String>? = null
        @JvmField var retain_voucher_desc: ArrayList<String>? = null
        @JvmField var title: String? = null
        @JvmField var button: String? = null
    }
}
