/*
 * Tags event params with from=native; a null map is skipped and an exception from put is
 * swallowed.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import org.json.JSONObject

class CJPaySignOnlyFromNativeParamsListener : Function1<JSONObject?, Unit> {
    override fun invoke(eventParams: JSONObject?) {
        try {
            eventParams?.put("from", "native")
        } catch (_: Exception) {
        }
    }
}
