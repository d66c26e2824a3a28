/*
 * Holds common string fields, defaulting to empty, that the verify data classes in this package
 * inherit and check in their isValid methods.
 */
package com.android.ttcjpaysdk.verify.data

import com.android.ttcjpaysdk.base.json.CJPayObject

abstract class DyVerifyBase(
    var member_biz_order_no: String = "",
    var app_id: String = "",
    var merchant_id: String = "",
    var verify_trace_id: String = "",
    var verify_params: String = ""
) : CJPayObject
