/*
 * The asset list starts empty and ext_param at "", so only promotion_process needs a null check;
 * field names keep the gateway's snake_case.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.integrated.counter.data.PromotionProcessInfo

/** What the chosen pay type (ptcode) is: its assets, its promotion process and its extra param. */
class CJUnifyPayPTCodeInfo : CJPayObject {
    var asset_meta_info_list: ArrayList<AssetInfoBean.AssetMetaInfoBean> = ArrayList()
    var promotion_process: PromotionProcessInfo? = null
    var ext_param: String = ""
}
