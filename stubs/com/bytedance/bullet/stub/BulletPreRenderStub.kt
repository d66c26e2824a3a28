/*
 * Stands in for the bullet web pre-render service, which can't be had: preRender makes an Android
 * WebView for the schema's "url" (the schema itself when it has none), keeps it under the schema's
 * view_cache_key for cacheTime ms and reports success; takeView hands that view back once.
 */
package com.bytedance.bullet.stub

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import com.bytedance.caijing.sdk.infra.base.api.container.IBulletService
import java.util.concurrent.ConcurrentHashMap

object BulletPreRenderStub : IBulletService {
    private class Entry(val view: WebView, val expiresAt: Long)

    private val views = ConcurrentHashMap<String, Entry>()

    override fun preRender(schema: String, context: Context, cacheTime: Long, callback: IBulletService.IPreRenderCallback) {
        val uri = Uri.parse(schema)
        val key = uri.getQueryParameter("view_cache_key")
        if (key.isNullOrEmpty()) {
            callback.onFail("no view_cache_key in $schema")
            return
        }
        val view = runCatching { WebView(context) }.getOrElse {
            callback.onFail(it.toString())
            return
        }
        view.loadUrl(uri.getQueryParameter("url") ?: schema)
        views[key] = Entry(view, System.currentTimeMillis() + cacheTime)
        callback.onSuccess()
    }

    override fun takeView(cacheKey: String): WebView? =
        views.remove(cacheKey)?.takeIf { it.expiresAt > System.currentTimeMillis() }?.view
}
