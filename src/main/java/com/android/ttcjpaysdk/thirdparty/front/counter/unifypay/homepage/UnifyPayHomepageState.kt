/*
 * An enum of home page states, each carrying its type string; the state manager keeps these values
 * in its back history.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

/**
 * 收银台首页状态: 展开选方式、确认支付、确认并验证（内嵌前验）、前端首页；POLYMER_STATE 为聚合页（占满屏幕的方式列表）。
 * type 与服务端 initial_show_style 的取值对应。
 */
enum class UnifyPayHomepageState(val type: String) {
    EXPAND_STATE("expand"),
    CONFIRM_STATE("confirm"),
    VERIFY_STATE("verify"),
    FRONT_HOMEPAGE_STATE("front_home_page"),
    POLYMER_STATE("polymer");
}
