// Stands in for the host's BTM system (page and module tracking codes,
// com.bytedance.caijing.sdk.infra.base.api.btm.CJBtmService), which the host app supplies and this
// build can't have: the report params of a module are its code and the page's class name; pages are
// not tracked, so binding, exposing and tracing do nothing.
package com.bytedance.caijing.sdk.infra.base.api.btm

import android.view.View
import org.json.JSONObject

class CJBtmServiceStandIn : CJBtmService {
    override fun createReportParams(btm: String, page: CJPageFinder): Map<String, Any?> =
        mapOf("btm" to btm, "page_name" to page.page?.javaClass?.simpleName)

    override fun createJumpSourceBtmToken(btm: String, page: CJPageFinder, params: Map<String, Any?>?): String? = btm

    override fun bindPage(view: View, btm: String?) {}

    override fun unbindPage(view: View) {}

    override fun setPageParams(page: CJPageFinder, params: JSONObject) {}

    override fun reportPageShow(view: View) {}

    override fun exposeView(view: View) {}

    override fun uploadUIPerformanceTrace(view: View) {}
}
