/*
 * Receives the load result of the full-page loading gif. It links the gif to the loading view, or
 * reports the failure.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.customView

import android.graphics.drawable.Animatable
import android.widget.ImageView
import com.android.ttcjpaysdk.bdpay.counter.outer.CJBdCounterLoadingHelper
import com.android.ttcjpaysdk.bdpay.security.loading.utils.CJPaySecurityLoadingLogger
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.bytedance.caijing.sdk.infra.base.api.fresco.FrescoGifService

/**
 * The full-page loading's gif: once it plays, the loading can stop it; when it fails, the
 * placeholder stays and the failure is reported with the gif's URL.
 */
class LoadSecurityLoadingCallback(
    private val loadingView: CJBdCounterLoadingHelper.FullScreenLoadingView,
    private val gifView: ImageView?,
) : FrescoGifService.FrescoLoadCallBack {
    override fun onSuccess(drawable: Any?) {
        // Uses the loaded drawable if it animates, else the image view's current drawable; if
        // neither is Animatable, loadingAnimatable becomes null.
        loadingView.loadingAnimatable = drawable as? Animatable ?: gifView?.drawable as? Animatable
    }

    override fun onFailed(throwable: Throwable?) {
        // The URL comes from the settings' loading config, and it is null when any level of that
        // chain is missing.
        CJPaySecurityLoadingLogger.reportGifShowFail(
            CJPaySettingsManager.getInstance().cjPaySecurityLoadingConfig?.experiment?.breathe?.dialog_repeat_gif
        )
    }
}
