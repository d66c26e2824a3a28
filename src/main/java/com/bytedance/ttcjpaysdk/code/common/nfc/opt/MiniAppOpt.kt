/*
 * Holds the mini-app ability, fetched from CJCodeCommon only when miniAppAbility is first read.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc.opt

import com.bytedance.ttcjpaysdk.code.common.CJCodeCommon

internal class MiniAppOpt {
    val miniAppAbility by lazy {
        CJCodeCommon.getMiniAppAbility()
    }

    companion object
}
