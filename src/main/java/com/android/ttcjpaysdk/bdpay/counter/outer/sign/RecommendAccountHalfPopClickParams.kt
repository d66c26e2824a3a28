/*
 * Fills the click report for the recommended-account switch popup with the button name, the
 * current and recommended nick names, the current uid and a fixed style value.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut

import org.json.JSONObject

class RecommendAccountHalfPopClickParams(
    private val clickType: String,
    private val logger: CJPaySignOnlyLogger,
) : (JSONObject) -> Unit {
    override fun invoke(params: JSONObject) {
        params.safePut("button_name", clickType)
        val data = logger.signInfoResponse
        // With orEmpty, a null anywhere in this chain becomes an empty string, while the
        // recommended nick name below may stay null.
        val currentAccount = data?.user_info?.app_user_info?.nick_name.orEmpty()
        params.safePut("current_account", currentAccount)
        params.safePut("current_uid", data?.user_info?.uid)
        val recommendAccount = data?.recommend_user_info?.app_user_info?.nick_name
        params.safePut("recommend_account", recommendAccount)
        params.safePut("style", "recommend_switch")
    }
}
