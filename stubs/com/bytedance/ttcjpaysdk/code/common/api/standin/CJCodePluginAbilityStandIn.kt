// Stands in for the host's plugin manager as the pay-code module uses it
// (com.bytedance.ttcjpaysdk.code.common.api.CJCodePluginAbility): the host's mini-app plugin can't be
// had, so no plugin is installed here and uninstalling one only records the package asked for.
package com.bytedance.ttcjpaysdk.code.common.api.standin

import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.ttcjpaysdk.code.common.api.CJCodePluginAbility
import java.util.concurrent.CopyOnWriteArrayList

class CJCodePluginAbilityStandIn : CJCodePluginAbility {
    val uninstallRequests = CopyOnWriteArrayList<String>()

    override fun uninstallPlugin(packageName: String) {
        CJLogger.i("CJCodePluginAbility", "uninstallPlugin $packageName: not installed")
        uninstallRequests.add(packageName)
    }
}
