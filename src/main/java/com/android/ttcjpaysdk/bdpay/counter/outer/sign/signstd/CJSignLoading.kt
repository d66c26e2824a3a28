/*
 * Shows and hides the shared CJLoading dialog for the signing flow. showLoading needs the context
 * and shows loadingText as the message in the pay security-loading scene. hideLoading is static,
 * so it needs no instance. It asks the same CJLoading instance to dismiss its dialog loading and
 * passes an empty completion callback.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import android.content.Context
import com.android.ttcjpaysdk.base.service.ICJPaySecurityLoadingService
import com.android.ttcjpaysdk.base.ui.component.CJLoading

class CJSignLoading(val context: Context) {
    companion object{
        @JvmStatic
        fun hideLoading() {
            CJLoading.getInstance().dismissDialogViewLoading(){

            }
        }
    }

    var loadingText: String? = null

    /** The sign info's sdk_show_info, kept with the loading of the page it belongs to. */
    var sdkShowInfo: String? = null

    fun showLoading(cancelable: Boolean) {
        CJLoading.getInstance().showDialogViewLoading(
            context,
            ICJPaySecurityLoadingService.SecurityLoadingScene.SECURITY_LOADING_SCENE_PAY,
            loadingText,
            cancelable = cancelable
        )
    }
}
