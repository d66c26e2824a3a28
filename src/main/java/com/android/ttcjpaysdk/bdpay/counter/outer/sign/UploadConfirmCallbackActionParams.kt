/*
 * Sets a fixed action value, callback_without_result_page, in the params of the confirm report.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut

import org.json.JSONObject

class UploadConfirmCallbackActionParams : (JSONObject) -> Unit {
    override fun invoke(params: JSONObject) {
        params.safePut("action", "callback_without_result_page")
    }
}
