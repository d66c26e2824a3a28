/*
 * Wraps BTM calls: each method looks up CJBtmService afresh and forwards to it, returning null
 * when none is registered. Several names share one call, so callers can use whichever fits.
 */
package com.bytedance.caijing.sdk.infra.base.event

import android.view.View
import com.bytedance.caijing.sdk.infra.base.api.btm.CJBtmService
import com.bytedance.caijing.sdk.infra.base.api.btm.CJPageFinder
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import org.json.JSONObject

/** BTM tracking through the registered [CJBtmService]; each call does nothing without one. */
object CJBtmUtils {
    @JvmStatic
    fun getBtmService(): CJBtmService? = CJServiceManager.getService(CJBtmService::class.java)

    /**
     * Null both when no service is registered and when the service itself returns null.
     */
    @JvmStatic
    fun getBtmParams(btm: String, page: CJPageFinder): Map<String, Any?>? =
        getBtmService()?.createReportParams(btm, page)

    /**
     * Passes a null btm, binding the page without one.
     */
    @JvmStatic
    fun bindPage(view: View) = getBtmService()?.bindPage(view, null)

    /**
     * bindBtm, bindPageBtm and setPageBtm all forward to bindPage; only setPageBtm accepts a null
     * btm.
     */
    @JvmStatic
    fun bindBtm(view: View, btm: String) = getBtmService()?.bindPage(view, btm)

    @JvmStatic
    fun bindPageBtm(view: View, btm: String) = getBtmService()?.bindPage(view, btm)

    @JvmStatic
    fun setPageBtm(view: View, btm: String?) = getBtmService()?.bindPage(view, btm)

    /**
     * unregisterPage and clearPageBtm both forward to unbindPage.
     */
    @JvmStatic
    fun unregisterPage(view: View) = getBtmService()?.unbindPage(view)

    @JvmStatic
    fun clearPageBtm(view: View) = getBtmService()?.unbindPage(view)

    @JvmStatic
    fun setPageParams(page: CJPageFinder, params: JSONObject) = getBtmService()?.setPageParams(page, params)

    @JvmStatic
    fun reportPageShow(view: View) = getBtmService()?.reportPageShow(view)

    @JvmStatic
    fun exposeView(view: View) = getBtmService()?.exposeView(view)

    @JvmStatic
    fun uploadUIPerformanceTrace(view: View) = getBtmService()?.uploadUIPerformanceTrace(view)
}
