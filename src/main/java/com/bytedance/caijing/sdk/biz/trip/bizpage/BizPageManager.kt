/*
 * Builds the two tab pages from a key and declares the context dependencies that those pages look
 * up through getCtx. The pageMap maps "my" and "trip" to constructors that take a Context and an
 * optional parent page view. A host supplies the home response data, the title bar controller and
 * back handling.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage

import android.content.Context
import com.android.ttcjpaysdk.base.framework.container.CJPayStdPageView
import com.android.ttcjpaysdk.base.framework.container.lifecycle.IStdUiLifecycle
import com.android.ttcjpaysdk.base.framework.container.view.components.CJPayStdTitleBar
import com.bytedance.caijing.sdk.biz.trip.bizpage.my.MyPage
import com.bytedance.caijing.sdk.biz.trip.bizpage.trip.TripPage
import com.bytedance.caijing.sdk.biz.trip.page.network.TripHomeResponse
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.depend.IBaseCtxDepend
import org.json.JSONObject

object BizPageManager {

    // page key <-> page 实现类映射表
    val pageMap = mapOf<String, (Context, CJPayStdPageView<*, *>?) -> CJPayStdPageView<*, *>>(
        "my" to { c, v -> MyPage(c, v) },
        "trip" to { c, v -> TripPage(c, v) }
    )

    /**
     * Pages read bottom-tab schemas, taxi service data and container params from this interface.
     * Either value may be null, and the pages then fall back to empty text or null.
     */
    interface ITripHomeResponse: IBaseCtxDepend {
        val tripHomeResponse: TripHomeResponse?
        val containerParams: JSONObject?
    }

    interface ITripHomePageUiDepend: IBaseCtxDepend {
        /**
         * Pages cast its apiView to ITitleBarApiView to set the background color and scroll alpha.
         */
        val titleBarController: CJPayStdTitleBar.TitleBarController?
    }

    interface ITripHomePageActionDepend: IBaseCtxDepend {
        fun handleBack(type: IStdUiLifecycle.BackType)
    }
}
