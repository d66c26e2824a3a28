/*
 * Fetches an announcement placement in the background and shows it in an AnnieX hybrid card when
 * the response carries a non-blank announcement page schema; otherwise it hides the host
 * container. fetchInitData runs the request on the IO dispatcher and stores the result in
 * response. It then switches to the main thread to set the container's visibility and build the
 * card from lynxController, which initViewController hands to the base card. getSchema and the
 * card's data both read the stored response, so they only have content after the fetch finishes.
 * isReady and isShown gate onShow and onHide so that the hybrid view is only notified after
 * loading, and only on a real change between shown and hidden.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage.trip.content

import android.content.Context
import android.net.Uri
import android.view.View
import com.android.ttcjpaysdk.base.framework.container.CJPayStdPageView
import com.android.ttcjpaysdk.base.framework.container.base.StdModel
import com.android.ttcjpaysdk.base.framework.container.view.base.CJPayStdAnnieXView
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.HybridViewController
import com.android.ttcjpaysdk.base.ktextension.getQueryParameter
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ui.widget.CJAnnieXCard
import com.bytedance.caijing.sdk.biz.trip.base.hybrid.BaseTripHybridCard
import com.bytedance.caijing.sdk.biz.trip.base.hybrid.BaseTripHybridLogger
import com.bytedance.caijing.sdk.biz.trip.base.network.TripBaseModel
import com.bytedance.caijing.sdk.biz.trip.bizpage.BizPageManager
import com.bytedance.caijing.sdk.biz.trip.bizpage.trip.network.NoticeModel
import com.bytedance.caijing.sdk.biz.trip.bizpage.trip.network.NoticePresenter
import com.bytedance.caijing.sdk.biz.trip.bizpage.trip.network.NoticeResponse
import com.bytedance.caijing.sdk.biz.trip.page.TripHomePage
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class TripNoticeCard(
    context: Context,
    cjPayHostInfo: CJPayStdPageView<*, *>?
) : BaseTripHybridCard<NoticePresenter, BaseTripHybridLogger>(context, cjPayHostInfo) {

    /**
     * Implemented by whatever hosts the card; the card reports through it whether the outer
     * container should be visible.
     */
    interface IContainer {
        fun setVisibility(visibility: Int)
    }

    companion object {
        /**
         * Any missing link in the optional chain yields null, which isNullOrBlank counts as
         * invalid, as does a response that is not a success.
         */
        fun isNoticeValid(response: NoticeResponse): Boolean {
            return (response.isSuccess() &&
                !(response.getLocationInfo("wl_travel_homepage_top_announcement_pos")?.first()?.optJSONObject("recommend_resources")?.optString("announcement_page_schema")).isNullOrBlank()
            )
        }
    }

    /**
     * If this is left null, every visibility change is skipped through the safe calls.
     */
    var container: IContainer? = null

    override fun getPageMode(): CJPayStdPageView.PageMode {
        return CJPayStdPageView.PageMode.CARD
    }

    override fun getContentPosition(): CJPayStdPageView.ContentPosition {
        return CJPayStdPageView.ContentPosition.CONTENT_TOP_ALIGN_DEVICE_TOP
    }

    override fun getModel(): StdModel = NoticeModel()

    /**
     * Shared across the card: initViewController registers it, getHybridApiView exposes its
     * apiView, and fetchInitData creates the card from that same apiView.
     */
    private val lynxController = CJPayStdAnnieXView.LynxViewController()
    override fun getHybridApiView(): HybridViewController.IHybridApiView? {
        return lynxController.apiView
    }

    override fun isNeedTitleBar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int? {
        return null
    }

    override fun bindView() {}

    override fun initView() {}

    override fun initViewController() {
        super.initViewController()
        // Passes lynxController to the base card so that it backs the hybrid view.
        setHybridCardController(lynxController)
    }

    override fun initAction() {}

    /**
     * Written from the IO coroutine, then read on the main thread and by getSchema. It stays null
     * if there is no presenter or the model is null.
     */
    var response: NoticeResponse? = null

    override fun fetchInitData() {
        super.fetchInitData()

        CoroutineScope(Dispatchers.IO).launch {
            // Request the announcement placement, passing the entry source of the page schema
            response = getPresenter()?.let { presenter ->
                val pageSchema = presenter.getContextProvider()?.getCtx(TripHomePage.IContainerDependency::class.java)?.getSchema()
                // biz_data is sent as a JSON string. For example, a page schema with source=home
                // gives {"enter_from":"home"}, and a missing schema or parameter gives an empty
                // enter_from.
                val params = mutableMapOf(
                    "placement_tag" to "WP202502270100",
                    "biz_data" to JSONObject().apply {
                        safePut("enter_from", pageSchema?.getQueryParameter("source") ?: "")
                    }.toString()
                )
                (presenter.getModel() as TripBaseModel?)?.let { model ->
                    val builder = Uri.Builder()
                    // Each parameter is appended separately so that Uri.Builder encodes it,
                    // including the JSON text in biz_data.
                    builder.scheme("https").authority("api.example")
                        .path("/wallet/base/v1/placement/tasks")
                    for ((key, value) in params) {
                        builder.appendQueryParameter(key, value)
                    }
                    // The request result becomes response. A null presenter or model leaves
                    // response null, and the main-thread branch then hides the container.
                    model.request(builder.build().toString(), emptyMap(), NoticeResponse::class.java, false)
                }
            }
            withContext(Dispatchers.Main) {
                // A null response and an invalid response both land here and hide the container.
                if (response?.let { isNoticeValid(it) } != true) {
                    container?.setVisibility(View.GONE)
                } else {
                    response?.let {
                        if (isNoticeValid(it)) {
                            container?.setVisibility(View.VISIBLE)
                            container?.setVisibility(View.VISIBLE)
                            // region 展示-annie视图
                            lynxController.apiView?.let { apiView ->
                                val hybridCard = apiView.createAnnieXCard(object : CJAnnieXCard.ICJAnnieXCardView {
                                    override fun getSchema(): String {
                                        // The card loads the same schema that getSchema derives
                                        // from the stored response.
                                        return this@TripNoticeCard.getSchema()
                                    }

                                    override fun getCJData(): Any {
                                        return JSONObject().apply {
                                            // biz_params carries the whole first entry of the
                                            // announcement location, and container_params comes
                                            // from the home response context when one is present.
                                            safePut("biz_params", it.getLocationInfo("wl_travel_homepage_top_announcement_pos")?.first())
                                            safePut("container_params", this@TripNoticeCard.getCtx(BizPageManager.ITripHomeResponse::class.java)?.containerParams)
                                        }.toString()
                                    }

                                    override fun onLoadFailed(errorInfo: CJAnnieXCard.ErrorInfo) {
                                        // A failed load hides the container again, reversing the
                                        // VISIBLE set before loading.
                                        container?.setVisibility(View.GONE)
                                    }

                                    override fun getGlobalProps(): Map<String, Any>? {
                                        return null
                                    }

                                    override fun onLoadStart() {}
                                })

                                hybridCard?.let { card ->
                                    card.putCtx(ICJContextProvider::class.java, this@TripNoticeCard)
                                    card.load()
                                    // Set only once load has been called, so any onShow or onHide
                                    // that arrives earlier returns without effect.
                                    isReady.set(true)
                                }
                            }
                            // endregion

                            session.startTimeStamp = System.currentTimeMillis()
                            // The log records the schema taken from the current response.
                            logger?.logLoadStart(getSchema())
                        } else {
                            container?.setVisibility(View.GONE)
                        }
                    }
                }
            }
        }
    }

    override fun getSchema(): String {
        // Returns an empty string when there is no response or no schema at the end of the chain.
        return (response?.getLocationInfo("wl_travel_homepage_top_announcement_pos"))?.first()?.optJSONObject("recommend_resources")?.optString("announcement_page_schema") ?: ""
    }

    private val isReady = AtomicBoolean(false)
    private val isShown = AtomicBoolean(false)
    override fun onHide() {
        // Because compareAndSet(true, true) never changes the value, it works as a read here, and
        // the method returns unless the card is ready.
        if (!isReady.compareAndSet(true, true)) return
        // Only a change from shown to hidden goes on, so a second onHide in a row is not
        // forwarded.
        if (!isShown.compareAndSet(true, false)) return
        super.onHide()
        lynxController.apiView?.onViewHide()
    }

    override fun onShow() {
        if (!isReady.compareAndSet(true, true)) return
        // Only a change from hidden to shown goes on. For example, with two onShow calls in a row,
        // only the first reaches the base class and the view.
        if (!isShown.compareAndSet(false, true)) return
        super.onShow()
        lynxController.apiView?.onViewShow()
    }
}
