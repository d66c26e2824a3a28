/*
 * Bundles launch info and card certificate info for loading the component, with alias getters for
 * other code. LaunchInfo holds a timestamp, a show reason and two flags, and its factories fix the
 * flags: none, first only, or second only with the current elapsed-realtime time and a fixed
 * reason. CardCertInfo records its certificate-end time on construction, can mark further named
 * times later, and reports the gap between two marks.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import android.os.SystemClock

/**
 * CJ幕前组件加载参数
 */
class LaunchParam(
    /**
     * 加载参数
     */
    val launchInfo: LaunchInfo,

    /**
     * 卡片认证信息
     */
    val certInfo: CardCertInfo,
) {
    /**
     * Alias that returns the same object as certInfo.
     */
    val cardCertInfo: CardCertInfo get() = certInfo

    /**
     * 启动参数
     */
    data class LaunchInfo(
        /**
         * 创建时间戳
         */
        val timestamp: Long,

        /**
         * 展示原因
         */
        val showReason: String,

        /**
         * 标记位第一位
         */
        val flagFirst: Boolean,

        /**
         * 标记位第二位
         */
        val flagSecond: Boolean,
    ) {
        /**
         * 对已有启动参数增加卡片证书信息
         */
        fun withCertInfo(certInfo: CardCertInfo): LaunchParam = LaunchParam(this, certInfo)

        // The names the page and its events read.
        val startTime: Long get() = timestamp
        /**
         * reason, scene and homeTab all return the same showReason string.
         */
        val reason: String get() = showReason
        val scene: String get() = showReason
        val homeTab: String get() = showReason

        companion object {

            /**
             * 创建无标记启动参数
             */
            fun create(timestamp: Long, showReason: String): LaunchInfo {
                // Both flags are false.
                return LaunchInfo(timestamp, showReason, flagFirst = false, flagSecond = false)
            }

            /**
             * 创建只有标记启动参数
             */
            fun createWithFlag(timestamp: Long, showReason: String): LaunchInfo {
                // Only the first flag is set.
                return LaunchInfo(timestamp, showReason, flagFirst = true, flagSecond = false)
            }

            /**
             * 立即创建启动参数
             */
            fun createNow(): LaunchInfo {
                // elapsedRealtime counts from boot rather than wall-clock time, matching the clock
                // used by markTime.
                val timestamp = SystemClock.elapsedRealtime()
                // This is the only factory that sets the second flag, and it uses a fixed reason
                // instead of a caller-supplied one.
                return LaunchInfo(timestamp, "103", flagFirst = false, flagSecond = true)
            }

            /**
             * of, ofSecond and createDefault forward to create, createWithFlag and createNow.
             */
            fun of(timestamp: Long, showReason: String): LaunchInfo = create(timestamp, showReason)

            fun ofSecond(timestamp: Long, showReason: String): LaunchInfo = createWithFlag(timestamp, showReason)

            fun createDefault(): LaunchInfo = createNow()
        }
    }

    /**
     * 卡片认证信息
     */
    data class CardCertInfo(
        /**
         * 时间戳
         */
        val timestamp: Long,

        /**
         * 认证数据
         */
        val certType: Int,

        /**
         * 认证结果
         */
        val certCode: Int,

        /**
         * 认证结果
         */
        val certSubCode: Int,

        /**
         * 时间跟踪<时间节点Key, 时间戳>
         */
        val timeTrace: MutableMap<String, Long> = mutableMapOf()
    ) {
        /**
         * This also runs for copy(), which passes the same timeTrace map, so the copy overwrites
         * the shared certificate-end mark.
         */
        init {
            markTime(KEY_GET_CERT_END_TIME)
        }

        /**
         * 标记时间节点
         */
        fun markTime(key: String) {
            val timestamp = SystemClock.elapsedRealtime()
            // Marking an existing key replaces its earlier time.
            timeTrace[key] = timestamp
        }

        /**
         * 标记获取Lynx脚本结束时间节点
         */
        // The names the main card and its events read: when the cert was got, its sequence (and
        // source), and the refresh type and reason.
        val startTime: Long get() = timestamp
        /**
         * cardSeq and certSource both return certType.
         */
        val cardSeq: Int get() = certType
        val certSource: Int get() = certType
        /**
         * type returns certCode, while reason and refreshReason both return certSubCode.
         */
        val type: Int get() = certCode
        val reason: Int get() = certSubCode
        val refreshReason: Int get() = certSubCode
        /**
         * This is a read-only view of the same map, so later marks appear in it.
         */
        val timestamps: Map<String, Long> get() = timeTrace

        fun record(key: String) = markTime(key)

        fun costBetween(start: String, end: String): Long = elapsedBetween(start, end)

        /**
         * Records the script-end time point in the same map used for the certificate-end mark.
         */
        fun markScriptEnd() {
            markTime(KEY_GET_SCRIPT_END_TIME)
        }

        /**
         * 计算两个时间节点流逝的时间
         */
        fun elapsedBetween(start: String, end: String): Long {
            // If either key was never marked, the result is -1; for example, a start at 1000 and
            // an end at 1250 give 250.
            return if (timeTrace[end] == null || timeTrace[start] == null) {
                -1
            } else {
                // If end was marked before start, the result is negative.
                timeTrace[end]!! - timeTrace[start]!!
            }
        }

        companion object {
            private const val KEY_GET_CERT_END_TIME = "key_get_cert_end_time"
            private const val KEY_GET_SCRIPT_END_TIME = "key_get_script_end_time"
        }
    }
}
