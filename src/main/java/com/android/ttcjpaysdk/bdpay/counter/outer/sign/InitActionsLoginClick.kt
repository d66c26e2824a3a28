/*
 * Handles the recommended-account button on the sign page. It chooses between logging in and
 * switching accounts from the sign info response, then logs a click event that matches the choice.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.widget.Button

internal class InitActionsLoginClick(
    private val wrapper: CJPaySignOnlyWrapper
) : (Button) -> Unit {
    override fun invoke(view: Button) {
        // Only the exact action "login" leads to login. Any other value falls through to switching
        // accounts, including a null response or missing user info.
        when (wrapper.signInfoResponse?.recommend_user_info?.button_action) {
            "login" -> {
                wrapper.doLogin()
                wrapper.logger.uploadWithholdOpenPageClick(
                    "登录",
                    "click_login_button",
                    null,
                    true
                )
            }
            else -> {
                wrapper.switchAccount()
                wrapper.logger.uploadWithholdOpenPageClick(
                    "切换账号",
                    "click_rec_account_button",
                    null,
                    true
                )
            }
        }
    }
}
