/*
 * Holds one pay type as parsed fields, with its channel details nested in PayTypeItem.
 */
package com.android.ttcjpaysdk.integrated.counter.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean

/** One pay type of the pay component (byte pay, WeChat, Alipay), by its ptcode. */
class TypeItems : CJPayObject {
    /**
     * Matched against PayType.ptcode by the invoke and view providers. The first item with a
     * matching value is the one used.
     */
    var ptcode: String = ""
    var title: String = ""
    /** The pay type's promotion text. */
    var mark: String = ""
    var paytype_item: PayTypeItem? = PayTypeItem()

    class PayTypeItem : CJPayObject {
        var promotion_process: PromotionProcessInfo? = null
        var ext_param: String? = ""
        /** The pay type's asset with its sub assets (byte pay's cards and balance). */
        var asset_info: AssetInfoBean? = null
        /** What the channel's SDK needs to pay (WeChat, Alipay): its app id and the pay info. */
        var sdk_info: String? = ""
        var app_id: String? = ""
    }
}
