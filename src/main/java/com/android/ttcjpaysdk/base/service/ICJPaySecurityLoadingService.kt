/*
 * Shows and hides the secure loading for the SDK's own flows. setSecurityLoadingInfo stores the
 * server info used by later loadings. showDialogLoadingForInnerInvoke shows a dialog for a scene,
 * and hideDialogLoadingForInnerInvoke removes it.
 */
package com.android.ttcjpaysdk.base.service

import android.app.Activity

/** The "secure" loading shown while a payment step runs. */
interface ICJPaySecurityLoadingService {
    /**
     * The built-in scenes a show call chooses from; LoadingCustomScene names a business's own
     * scene instead.
     */
    enum class SecurityLoadingScene {
        SECURITY_LOADING_SCENE_NORMAL,
        SECURITY_LOADING_SCENE_PAY,
        SECURITY_LOADING_SCENE_REUSE_AND_UPDATE,
    }

    /** A business's own loading scene, named by [scene]. */
    class LoadingCustomScene(@JvmField val scene: String)

    /**
     * Shows the loading as a dialog over [activity] for the SDK's own flows; [loadingInfo] is the
     * loading style JSON ("loading_style_info"...). False when it could not be shown.
     */
    fun showDialogLoadingForInnerInvoke(activity: Activity?, scene: SecurityLoadingScene, loadingInfo: String?): Boolean

    fun hideDialogLoadingForInnerInvoke()

    /** The server's loading show info (JSON) used by the next loadings. */
    fun setSecurityLoadingInfo(info: String?)
}
