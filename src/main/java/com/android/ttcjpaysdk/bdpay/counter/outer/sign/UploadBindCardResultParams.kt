/*
 * Copies the result, page_form and is_set_password strings into a bind-card result report as they
 * are.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut

import org.json.JSONObject

class UploadBindCardResultParams(
    private val result: String,
    private val pageForm: String,
    private val isSetPassword: String,
) : (JSONObject) -> Unit {
    override fun invoke(params: JSONObject) {
        params.safePut("result", result)
        params.safePut("page_form", pageForm)
        params.safePut("is_set_password", isSetPassword)
    }
}
