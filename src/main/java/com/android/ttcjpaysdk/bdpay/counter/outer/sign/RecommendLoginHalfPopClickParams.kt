/*
 * Builds the same click params as the account-switch popup from the logger's sign info response,
 * but with the style set to recommend_login.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut

import org.json.JSONObject

class RecommendLoginHalfPopClickParams(
    private val clickType: String,
    private val logger: CJPaySignOnlyLogger,
) : (JSONObject) -> Unit {
    override fun invoke(params: JSONObject) {
        params.safePut("button_name", clickType)
        val data = logger.signInfoResponse
        val currentAccount = data?.user_info?.app_user_info?.nick_name.orEmpty()
        // This line and the recommend_account line call plain JSONObject.put, not safePut, and put
        // with a null value removes the key.
        params.put("current_account", currentAccount)
        params.safePut("current_uid", data?.user_info?.uid)
        val recommendAccount = data?.recommend_user_info?.app_user_info?.nick_name
        params.put("recommend_account", recommendAccount)
        params.safePut("style", "recommend_login")
    }
}
