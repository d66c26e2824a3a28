/*
 * Declares what the SDK needs from the host's tracking-code system: report params and jump tokens
 * built from a module code and a page, plus calls that bind views as pages and report how they are
 * shown.
 */
package com.bytedance.caijing.sdk.infra.base.api.btm

import android.view.View
import org.json.JSONObject

/**
 * The host's BTM (page and module tracking codes) system. The host supplies it; in this build the
 * SDK init registers the stand-in CJBtmServiceStandIn (stubs/).
 */
interface CJBtmService {
    /** The report params for module [btm] on [page]. */
    fun createReportParams(btm: String, page: CJPageFinder): Map<String, Any?>

    /** Creates the jump-source token for module [btm] on [page]. */
    fun createJumpSourceBtmToken(btm: String, page: CJPageFinder, params: Map<String, Any?>?): String?

    /** Binds [view] as a page, with page code [btm] when given. */
    fun bindPage(view: View, btm: String?)

    fun unbindPage(view: View)

    /**
     * Takes a JSONObject, while createReportParams answers with a map.
     */
    fun setPageParams(page: CJPageFinder, params: JSONObject)

    fun reportPageShow(view: View)

    fun exposeView(view: View)

    fun uploadUIPerformanceTrace(view: View)
}
