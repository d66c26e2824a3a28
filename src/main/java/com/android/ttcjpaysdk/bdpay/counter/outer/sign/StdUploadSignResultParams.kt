/*
 * Fills a sign-result report with the result flag, status, error code and message, and the asset
 * type of the chosen method.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.AssetInfo

import org.json.JSONObject

class StdUploadSignResultParams(
    private val result: Boolean,
    private val status: String,
    private val code: String,
    private val msg: String,
    private val chooseMethod: AssetInfo?,
) : (JSONObject) -> Unit {
    override fun invoke(params: JSONObject) {

        // The result is sent as the string 1 or 0, not as a JSON boolean.
        params.safePut("result", if (result) "1" else "0")
        params.safePut("status", status)
        params.safePut("error_code", code)
        params.safePut("error_message", msg)
        // A null chooseMethod, or missing meta info or asset type, gives an empty choose_method.
        val assetType = chooseMethod?.asset_meta_info?.asset_type.orEmpty()
        params.safePut("choose_method", assetType)
    }
}
