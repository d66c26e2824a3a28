/*
 * Both flags start false, so a setting that leaves one out keeps that behaviour off.
 */
package com.android.ttcjpaysdk.base.settings.bean

import com.android.ttcjpaysdk.base.json.CJPayObject

/** The bind-card pages' setting ("cjpay_bindcard_ui_config"). */
class CJPayBindCardUIConfig : CJPayObject {
    /** The bind may move to the merchant that fetch_url names. */
    var update_merchant_id: Boolean = false
    var use_alt_background: Boolean = false
}
