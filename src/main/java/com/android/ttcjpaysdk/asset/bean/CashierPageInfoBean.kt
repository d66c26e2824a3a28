/*
 * Holds the parsed cashier_page_info; asset_info starts as an empty AssetInfoBean rather than
 * null.
 */
package com.android.ttcjpaysdk.asset.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import java.io.Serializable

/** The counter answer's cashier_page_info: the page's standard assets (asset_info and its sub asset list). */
class CashierPageInfoBean : CJPayObject, Serializable {
    @JvmField var asset_info: AssetInfoBean = AssetInfoBean()
}
