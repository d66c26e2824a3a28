package com.android.ttcjpaysdk.kmp.base.alog

/** The KMP pages log through the SDK's own logger. */
typealias CJLogger = com.bytedance.caijing.sdk.infra.base.logger.CJLogger
