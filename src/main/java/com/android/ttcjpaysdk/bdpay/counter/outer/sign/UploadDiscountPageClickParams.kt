/*
 * Adds the pressed button's name under button_name for the discount page click report.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut

import org.json.JSONObject

class UploadDiscountPageClickParams(private val buttonName: String) : (JSONObject) -> Unit {
    override fun invoke(params: JSONObject) {
        params.safePut("button_name", buttonName)
    }
}
