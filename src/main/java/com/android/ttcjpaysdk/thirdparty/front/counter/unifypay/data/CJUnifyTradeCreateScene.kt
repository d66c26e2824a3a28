/*
 * Each constant's reason is a fixed snake_case string, e.g. SCENE_PAY_AGAIN gives "pay_again", not
 * the enum name.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data

/** Why the home page creates its pre-trade again; [reason] goes into the refresh events. */
enum class CJUnifyTradeCreateScene(val reason: String) {
    SCENE_SWITCH_ACCOUNT("switch_account"),
    SCENE_RETRY("retry"),
    SCENE_PAY_AGAIN("pay_again"),
    SCENE_PRE_VERIFY("pre_verify"),
    SCENE_FRONT_HOME_PAGE_SWITCH("front_home_page_switch"),
}
