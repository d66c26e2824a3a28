/*
 * startDDCIFrame runs the collection page in a WebView the caller supplies, and the answer arrives
 * through DDCResultCallback.
 */
package com.android.ttcjpaysdk.base.service

import android.webkit.WebView

/** Cybersource card setup: the device data collection (DDC) page run before 3-D Secure. */
interface ICJPayCybsService {
    /**
     * The result arrives as a nullable string.
     */
    interface DDCResultCallback {
        fun resultCallback(result: String?)
    }

    /** Runs the DDC iframe of [url] with [accessToken] in [webView]; the result goes to [callback]. */
    fun startDDCIFrame(webView: WebView?, url: String?, accessToken: String?, callback: DDCResultCallback)
}
