/*
 * Holds the deduct-method panel's texts and the assets to pick from; every field starts empty, so
 * a missing value shows nothing instead of null.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/** What the deduct-order panel lists: its title, sub text and the assets to pick from. */
class CJSignDeductUIBean : CJPayObject, Serializable {
    var deduct_method_title: String = ""
    var deduct_method_sub_desc: String = ""
    var asset_infos: ArrayList<AssetInfo> = ArrayList()
}
