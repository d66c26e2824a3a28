/*
 * Maps each bottom-tab key, "my" or "trip", to a factory that builds that page from a Context and
 * an optional parent page view. It also declares the two dependencies that pages fetch with
 * getCtx: one supplies the home response with container params, the other the title bar
 * controller.
 */
package com.android.ttcjpaysdk.trip.bizpage

import android.content.Context
import com.android.ttcjpaysdk.base.framework.container.CJPayStdPageView
import com.android.ttcjpaysdk.base.framework.container.view.components.CJPayStdTitleBar
import com.android.ttcjpaysdk.trip.bizpage.my.MyPage
import com.android.ttcjpaysdk.trip.bizpage.trip.TripPage
import com.android.ttcjpaysdk.trip.page.network.TripHomeResponse
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.depend.IBaseCtxDepend
import org.json.JSONObject

object BizPageManager {

    /**
     * Looking up a key not in this map yields null, and each factory call builds a new page.
     */
    val pageMap: (Map<String, ((context: Context, v: CJPayStdPageView<*, *>?) -> CJPayStdPageView<*, *>)>) =
        mapOf(
            "my" to { context: Context, v: CJPayStdPageView<*, *>? -> MyPage(context, v) },
            "trip" to { context: Context, v: CJPayStdPageView<*, *>? -> TripPage(context, v) }
        )

    interface ITripHomeResponse : IBaseCtxDepend {
        fun getHomeResponse(): TripHomeResponse?

        fun getContainerParams(): JSONObject
    }

    interface ITripHomePageUiDepend : IBaseCtxDepend {
        fun getTitleBarController(): CJPayStdTitleBar.TitleBarController?
    }
}
