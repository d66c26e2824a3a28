/*
 * Declares two host abilities; CJCodeCommon fetches their registered implementations from
 * CJServiceManager.
 */
package com.bytedance.ttcjpaysdk.code.common.api

/** The host's plugin manager, as the code modules use it. */
interface CJCodePluginAbility {
    fun uninstallPlugin(packageName: String)
}

/** The host's mini-app runtime, which the NFC route can hand a scheme to. */
interface CJCodeMiniAppAbility
