/*
 * Carries one ride-code failure as a string code and a message; every companion builder funnels
 * into of.
 */
package com.bytedance.caijing.sdk.biz.ccm

/**
 * Why a ride-code step failed: a server or step code and a message. Local failures (no server
 * answer) carry the code [LOCAL]; risk results carry the risk result code.
 */
data class ErrorInfo(val code: String, val msg: String) {
    val message: String get() = msg

    override fun toString(): String = "code: $code, msg: $msg"

    companion object {
        const val LOCAL = "-1"

        /**
         * A null code becomes LOCAL and a null message becomes an empty string.
         */
        @JvmStatic fun of(msg: String?, code: String? = null) = ErrorInfo(code ?: LOCAL, msg.orEmpty())
        @JvmStatic fun ofMessage(msg: String?) = of(msg)
        @JvmStatic fun ofDetail(msg: String?) = of(msg)
        /**
         * For example, ofStep("3") gives code "3" and message "step: 3".
         */
        @JvmStatic fun ofStep(stepCode: String) = ErrorInfo(stepCode, "step: $stepCode")
        @JvmStatic fun create(msg: String?) = of(msg)
        @JvmStatic fun newError(msg: String?) = of(msg)
        @JvmStatic fun fromMessage(msg: String?) = of(msg)
        @JvmStatic fun fromLocalMessage(msg: String?) = of(msg)
        @JvmStatic fun fromImageMessage(msg: String?) = of(msg)
        @JvmStatic fun fromCode(code: String?, msg: String?) = of(msg, code)
        /**
         * For example, fromRiskCode(null) gives code "-1" and message "risk result: null".
         */
        @JvmStatic fun fromRiskCode(code: String?) = of("risk result: $code", code)
    }
}
