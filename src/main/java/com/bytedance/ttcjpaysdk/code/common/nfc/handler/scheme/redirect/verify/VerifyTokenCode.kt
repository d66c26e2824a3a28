/*
 * Maps a verify-token response code string to a known outcome, with OTHER as the fallback when
 * nothing matches.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify

enum class VerifyTokenCode(val retCode: String = "") {
    /** 接口成功 */
    SUCCESS("CC000000"),

    /** 未登录 */
    NO_LOGIN("CC200002"),

    /** 未登录 */
    GW_NO_LOGIN("GW100001"),

    /** 服务端异常 */
    SERVER_ERROR("CC300001"),

    /** 网络异常 */
    NETWORK_ERROR(),

    /** 其他 */
    OTHER();

    companion object {
        /**
         * Returns the first constant, in declaration order, whose retCode equals the input; a null
         * or unknown code gives OTHER.
         */
        fun fromRetCode(retCode: String?): VerifyTokenCode {
            for (code in VerifyTokenCode.values()) {
                if (retCode == code.retCode) {
                    return code
                }
            }
            return OTHER
        }
    }
}
