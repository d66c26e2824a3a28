/*
 * Checks that CJAnnieXWebCard.load reuses a WebView pre-rendered through IBulletService.
 * BulletPreRenderStub is registered with CJServiceManager and asked to pre-render a schema whose
 * view_cache_key is k1. A card built with the same schema should set isPrerender, add that WebView
 * as its first child and report it through onLoadUriSuccess. It should also take the WebView out
 * of the cache, so takeView("k1") returns null afterwards.
 */
package com.android.ttcjpaysdk.base.ui.widget

import android.app.Activity
import android.webkit.WebView
import com.bytedance.bullet.stub.BulletPreRenderStub
import com.bytedance.caijing.sdk.infra.base.api.container.IBulletService
import com.bytedance.caijing.sdk.infra.base.api.container.annieXCard.ICJAnnieXWebCardLifeCycle
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CJAnnieXWebCardTest {

    @Test
    fun loadReusesPreRenderedView() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bullet = BulletPreRenderStub
        // The registration comes before preRender and load, so an IBulletService lookup through
        // CJServiceManager yields this object.
        CJServiceManager.register(IBulletService::class.java, bullet)
        // The target URL is percent-encoded inside the schema, and the view_cache_key k1 is the
        // key checked at the end.
        val schema = "sslocal://webview?url=https%3A%2F%2Fmap.example%2F&view_cache_key=k1"
        bullet.preRender(schema, activity, 60_000L, object : IBulletService.IPreRenderCallback {
            // The pre-render callbacks are left empty; the outcome is checked through the card
            // instead.
            override fun onSuccess() {}
            override fun onFail(errorMsg: String) {}
        })
        // Set only by onLoadUriSuccess.
        var succeeded: WebView? = null

        val card = CJAnnieXWebCard(activity, object : CJAnnieXWebCard.ICJAnnieXCardView {
            override fun getSchema(): String = schema
            override fun getGlobalProps(): Map<String, Any>? = null
            override fun getPageHeight(): Int? = null
            override fun getLifecycle(): ICJAnnieXWebCardLifeCycle = object : ICJAnnieXWebCardLifeCycle {
                override fun onLoadUriSuccess(uri: String?, view: WebView?) {
                    succeeded = view
                }
            }
        })
        card.load()

        assertTrue(card.isPrerender)
        assertSame(card.webView, card.getChildAt(0))
        assertSame(card.webView, succeeded)
        // A null here means load has already taken the cached view out.
        assertTrue(bullet.takeView("k1") == null)
    }
}
