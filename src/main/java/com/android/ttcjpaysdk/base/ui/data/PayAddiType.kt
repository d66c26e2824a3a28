/*
 * Lists three additional pay types, each paired with a fixed lowercase string value.
 */
package com.android.ttcjpaysdk.base.ui.data

enum class PayAddiType(val value: String) {
    FOLLOW("follow"),                       // 关注
    PAY_WITHOUT_LOGIN("pay_without_login"), // 免登支付
    PROMOTION_HALF_SCREEN("promotion_half_screen") // 选择优惠弹 半屏
}
