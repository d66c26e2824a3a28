/*
 * Function object that logs at info level that DyPayLauncher's newIntent found no session.
 */
package com.bytedance.caijing.sdk.biz.outerpay.launcher

import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

internal class SessionNotFoundLogger : () -> Unit {
    override fun invoke() {
        CJLogger.i("DyPayLauncher", "DyPayLauncher newIntent session not found")
    }
}
