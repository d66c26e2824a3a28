/*
 * Looks the service up again on every call, so a service registered later is used from then on.
 * pageLoading's second argument is false only when no service exists. It is true when a service
 * exists but the page must show its own loading or clear it.
 */
package com.android.ttcjpaysdk.base.ui.Utils

import android.app.Activity
import android.content.Context
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPaySecurityLoadingService

/**
 * Shows the "secure" loading of a page through the security-loading service; without the service
 * (or when it cannot show) the page's own loading runs instead.
 */
class CJPaySecurityLoadingHelper(private val context: Context?) {
    /** The loading style the server set for this page; none until one is set. */
    var loadingInfo: String? = null

    private fun service(): ICJPaySecurityLoadingService? =
        CJPayServiceManager.getInstance().getIService(ICJPaySecurityLoadingService::class.java)

    /**
     * Shows ([show]) or hides the loading. [pageLoading] gets (show, isFallback) when the page's own
     * loading must do it.
     */
    fun showSecurityLoading(
        show: Boolean,
        isInnerInvoke: Boolean,
        pageLoading: (Boolean, Boolean) -> Unit,
        scene: ICJPaySecurityLoadingService.SecurityLoadingScene,
        info: String?
    ) {
        val service = service()
        if (service == null) {
            pageLoading(show, false)
            return
        }
        if (!show) {
            // Hides the service's loading and also tells the page to hide, covering a page loading
            // shown earlier as a fallback.
            service.hideDialogLoadingForInnerInvoke()
            pageLoading(false, true)
            return
        }
        // A context that is not an Activity is passed as null, and a false result makes the page
        // show its own loading instead.
        if (!service.showDialogLoadingForInnerInvoke(context as? Activity, scene, info)) pageLoading(true, true)
    }

    fun release() {
        service()?.hideDialogLoadingForInnerInvoke()
    }
}
