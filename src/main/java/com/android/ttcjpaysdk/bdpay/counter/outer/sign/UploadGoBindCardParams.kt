/*
 * Adds the enter_from value to the params of the go-bind-card report.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut

import org.json.JSONObject

class UploadGoBindCardParams(private val enterFrom: String) : (JSONObject) -> Unit {
    override fun invoke(params: JSONObject) {
        params.safePut("enter_from", enterFrom)
    }
}
