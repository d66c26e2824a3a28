/*
 * Holds the URL parameters carried by DyVerifyFace, which requires every field except risk_source
 * to be non-blank; when unsigned, configuration_params must hold JSON.
 */
package com.android.ttcjpaysdk.verify.data

import com.android.ttcjpaysdk.base.json.CJPayObject

class VerifyUrlParams(
    var is_signed: String = "",

    var live_route: String = "",

    var member_biz_order_no: String = "",

    var configuration_params: String = "",

    var source: String = "",

    var risk_source: String = ""
) : CJPayObject
