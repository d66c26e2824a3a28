/*
 * Fills a report's JSON params with a measured login time and a flag for whether it counts as an
 * exception.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut

import org.json.JSONObject

class MonitorLoginExceptionParams(private val time: Long) : (JSONObject) -> Unit {
    override fun invoke(params: JSONObject) {
        params.safePut("time", time)
        // The check is strictly below 1000, so 999 gives true and 1000 gives false.
        params.safePut("is_exception", time < 1000)
    }
}
