/*
 * Holds the expand answer as public fields: _is_std_expand defaults to false, and the standard
 * expand's description and amount texts default to null.
 */
package com.android.ttcjpaysdk.base.service.bean

import com.android.ttcjpaysdk.base.json.CJPayObject

/** What the retain (voucher) dialog answers when the user takes the expanded discount. */
class VoucherDialogExpandResult : CJPayObject {
    /** The standard expand: the amounts come from the "retain" entries of the pay info. */
    @JvmField var _is_std_expand: Boolean = false
    @JvmField var expand_standard_rec_desc: String? = null
    @JvmField var expand_standard_show_amount: String? = null
}
