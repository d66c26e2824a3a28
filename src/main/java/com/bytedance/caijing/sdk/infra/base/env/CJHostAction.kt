/*
 * Forwards host actions to the registered CJHostService, which is looked up on each call.
 */
package com.bytedance.caijing.sdk.infra.base.env

import com.bytedance.caijing.sdk.infra.base.api.env.CJHostService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager

/** Actions the SDK asks of its host, through the registered [CJHostService] (none: nothing done). */
object CJHostAction {
    /**
     * Does nothing when no host service is registered.
     */
    @JvmStatic
    fun stopApmStartUpMonitor() {
        CJServiceManager.getService(CJHostService::class.java)?.stopApmStartUpMonitor()
    }

    /** Asks the host for its app-upgrade dialog; with no host service it cannot open. */
    @JvmStatic
    fun showUpdateDialog(activity: android.app.Activity?, errMsg: String, callback: com.bytedance.caijing.sdk.infra.base.api.env.IHostUpdateDialogCallback) {
        // With no host service, the callback gets canOpenDialog(false, errMsg) at once; otherwise
        // the host takes the callback over.
        val host = CJServiceManager.getService(CJHostService::class.java)
        if (host == null) callback.canOpenDialog(false, errMsg) else host.showUpdateDialog(activity, errMsg, callback)
    }
}
