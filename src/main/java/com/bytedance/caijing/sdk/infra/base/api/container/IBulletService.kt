/*
 * Lets the SDK pre-render a schema and later collect the finished WebView. preRender reports
 * through its callback, and takeView returns null when nothing is kept.
 */
package com.bytedance.caijing.sdk.infra.base.api.container

import android.content.Context
import android.webkit.WebView

/** The host's page container that can render a schema ahead of time, kept for [cacheTime] ms. */
interface IBulletService {
    fun preRender(schema: String, context: Context, cacheTime: Long, callback: IPreRenderCallback)

    /** The view pre-rendered under [cacheKey] (the schema's view_cache_key), if it is still kept; it is handed back only once. */
    fun takeView(cacheKey: String): WebView?

    interface IPreRenderCallback {
        fun onSuccess()
        fun onFail(errorMsg: String)
    }
}
