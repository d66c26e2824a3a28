/*
 * A no-argument callback that only writes an error log when adding the main card fails.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

internal class NewMainCardAddFailedCallback: Function0<Unit> {
    override fun invoke() {
        CcmLogger.e("CcmHomeCardManager", "主卡片添加失败，不符合预期")
    }
}
