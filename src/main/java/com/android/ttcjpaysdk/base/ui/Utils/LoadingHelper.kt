/*
 * Forwards the SDK's blocking loading to CJPayDyBrandLoadingUtils: showing uses its old-style
 * loading and hands back its Boolean result unchanged, and hiding calls its hideLoading.
 */
package com.android.ttcjpaysdk.base.ui.Utils

import android.app.Activity

/** The blocking loading of the SDK's pages, shown over the current activity. */
object LoadingHelper {
    /** False when it could not show (no live activity), so the caller shows its own. */
    @JvmStatic
    fun showLoading(activity: Activity?, text: String?): Boolean = CJPayDyBrandLoadingUtils.showOldLoading(activity)

    @JvmStatic
    fun hideLoading() = CJPayDyBrandLoadingUtils.hideLoading()
}
