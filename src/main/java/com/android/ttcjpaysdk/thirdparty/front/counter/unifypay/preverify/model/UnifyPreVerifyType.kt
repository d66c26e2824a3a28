/*
 * Names each pre-verify method with a wire value and converts it in both directions: to a display
 * name and a numeric check code, and from a top-right button's action string into a type. The
 * three lookups cover different subsets of the entries, so a type can have a name but no code.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model

import com.android.ttcjpaysdk.base.ui.data.CJPayTopRightBtnInfo

enum class UnifyPreVerifyType(val value: String) {
    VERIFY_TYPE_CLIENT_DEGRADE("client_degrade"),
    VERIFY_TYPE_PWD("pwd"),
    VERIFY_TYPE_FINGERPRINT("fingerprint"),
    VERIFY_TYPE_LOCAL_FINGERPRINT("local_fingerprint"),
    VERIFY_TYPE_VOICE_PRINT("voice_print"),
    VERIFY_TYPE_FACE("face"),
    VERIFY_TYPE_SMS("sms"),
    VERIFY_TYPE_RISK_SMS("risk_sms"),
    VERIFY_TYPE_CARD_SIGN("card_sign"),
    VERIFY_TYPE_ONE_STEP_PAY("one_step_pay"),
    VERIFY_TYPE_SKIP_VERIFY("skip_verify"),
    VERIFY_TYPE_TOKEN("token"),
    VERIFY_TYPE_UNKNOWN("unknown");

    /**
     * Both SMS variants share one name, and entries without a branch, such as
     * VERIFY_TYPE_VOICE_PRINT, return "unknown".
     */
    fun toCheckName(): String {
        return when (this) {
            VERIFY_TYPE_PWD -> "密码"
            VERIFY_TYPE_FINGERPRINT -> "指纹"
            VERIFY_TYPE_FACE -> "人脸"
            VERIFY_TYPE_SMS, VERIFY_TYPE_RISK_SMS -> "短验"
            VERIFY_TYPE_CARD_SIGN -> "补签约"
            VERIFY_TYPE_ONE_STEP_PAY -> "免密"
            VERIFY_TYPE_SKIP_VERIFY -> "无"
            VERIFY_TYPE_TOKEN -> "token"
            else -> "unknown"
        }
    }

    /**
     * The codes do not follow entry order, and VERIFY_TYPE_FACE has a name but falls to -1 here.
     */
    fun toCheckType(): Int {
        return when (this) {
            VERIFY_TYPE_PWD -> 0
            VERIFY_TYPE_FINGERPRINT -> 1
            VERIFY_TYPE_SMS, VERIFY_TYPE_RISK_SMS -> 8
            VERIFY_TYPE_CARD_SIGN -> 100
            VERIFY_TYPE_ONE_STEP_PAY -> 3
            VERIFY_TYPE_SKIP_VERIFY -> 5
            VERIFY_TYPE_TOKEN -> 6
            else -> -1
        }
    }

    companion object {
        /**
         * A null button or null action yields VERIFY_TYPE_UNKNOWN, and both SMS actions give
         * VERIFY_TYPE_SMS, never the risk variant.
         */
        fun fromBtnInfo(btnInfo: CJPayTopRightBtnInfo?): UnifyPreVerifyType {
            return when(btnInfo?.action) {
                "on_pwd_verify" -> VERIFY_TYPE_PWD
                "bio_verify" -> VERIFY_TYPE_FINGERPRINT
                "forget_pwd_verify" -> VERIFY_TYPE_FACE
                "no_pwd_verify" -> VERIFY_TYPE_ONE_STEP_PAY
                "on_sms_verify", "forget_pwd_sms_verify" -> VERIFY_TYPE_SMS
                else -> VERIFY_TYPE_UNKNOWN
            }
        }
    }
}
