/*
 * Names an order's merchant by app id, merchant id and display name, all empty until parsed.
 */
package com.android.ttcjpaysdk.thirdparty.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

class CJPayMerchantInfo : CJPayObject, Serializable {
    var app_id: String = ""
    var merchant_id: String = ""
    var merchant_name: String = ""
}
