/*
 * Invoking it adds nothing, so the passed JSONObject stays as it was.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import org.json.JSONObject

internal class UploadStartVerifyLambda : (JSONObject) -> Unit {
    override fun invoke(p1: JSONObject) {
        // do nothing now
    }
}
