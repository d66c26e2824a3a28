package com.bytedance.ttcjpaysdk.code.fkm.model

/**
 * 支付状态
 *
 * @param payStatus 支付状态
 * @param priority 支付状态的优先级权重
 */

internal enum class FkmPayStatus(val payStatus: String, val priority: Int) {
    /**
     * PAY_DESK, DEFAULT_RESULT and SUCCEED share the top priority of 10.
     */
    WRONG("WRONG", 0),                // 错误 状态
    INIT("INIT", 1),                  // 初始化，支付单未创建
    PROCESSING("PROCESSING", 2),      // 支付单创建
    PAYING("PAYING", 3),              // 支付单达到收银台，正在调用支付方支付
    CANCELED("CANCELED", 4),//取消
    /**
     * The wire value is "PAYDESK", not the enum name.
     */
    PAY_DESK("PAYDESK", 10),               // 待支付
    DEFAULT_RESULT("UNKNOWN", 10),    // 默认最终结果，未知
    SUCCEED("SUCCEED", 10);           // 支付成功


    companion object {
        /**
         * Exact, case-sensitive match on payStatus; null or unknown strings become WRONG.
         */
        fun fromPayStatus(status: String?): FkmPayStatus {
            values().forEach {
                if (it.payStatus == status) {
                    return it
                }
            }
            return WRONG
        }
    }
}
