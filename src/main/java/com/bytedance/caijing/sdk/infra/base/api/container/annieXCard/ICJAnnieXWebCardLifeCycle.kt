/*
 * Every event carries the card URI and view, both possibly null, and a failed load also gives its
 * Throwable.
 */
package com.bytedance.caijing.sdk.infra.base.api.container.annieXCard

import android.webkit.WebView

/** Load events of a web card; each has an empty default. */
interface ICJAnnieXWebCardLifeCycle {
    fun onRuntimeReady(uri: String?, view: WebView?) {}
    fun onLoadFail(uri: String?, view: WebView?, e: Throwable) {}
    fun onLoadUriSuccess(uri: String?, view: WebView?) {}
}
