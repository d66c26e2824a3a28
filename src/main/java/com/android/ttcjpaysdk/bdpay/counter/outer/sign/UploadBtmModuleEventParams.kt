/*
 * Fills a report's params with the optional biz JSON first, and then either the entries of
 * btmParams or the single btm value.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.safePutAll

import org.json.JSONObject

class UploadBtmModuleEventParams(
    private val bizParams: JSONObject?,
    private val btmParams: Map<String, Any>?,
    private val logger: CJPaySignOnlyLogger,
    private val btm: String,
) : (JSONObject) -> Unit {
    override fun invoke(params: JSONObject) {
        bizParams?.let { params.safePutAll(it) }
        // When btmParams is null or empty, only btm is written; otherwise every map entry is
        // written and btm is left out.
        if (btmParams.isNullOrEmpty()) {
            params.safePut("btm", btm)
        } else {
            btmParams.forEach {
                params.safePut(it.key, it.value)
            }
        }
    }
}
