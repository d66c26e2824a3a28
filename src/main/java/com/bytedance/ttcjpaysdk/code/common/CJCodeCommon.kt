/*
 * Looks up the plugin and mini-app abilities in CJServiceManager on each call. The plugin ability
 * is fetched as required, while the mini-app one may be absent, so callers must handle null.
 */
package com.bytedance.ttcjpaysdk.code.common

import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.ttcjpaysdk.code.common.api.CJCodeMiniAppAbility
import com.bytedance.ttcjpaysdk.code.common.api.CJCodePluginAbility

/** The host abilities the code modules use, as registered in CJServiceManager. */
object CJCodeCommon {
    @JvmStatic
    fun getPluginAbility(): CJCodePluginAbility = CJServiceManager.getServiceNonNull(CJCodePluginAbility::class.java)

    @JvmStatic
    fun getMiniAppAbility(): CJCodeMiniAppAbility? = CJServiceManager.getService(CJCodeMiniAppAbility::class.java)
}
