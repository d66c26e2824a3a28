/*
 * Hosts a hybrid web card that fills the page from the device top and shows no title bar or layout
 * of its own. Its web view controller becomes the base class's hybrid controller, and show, hide
 * and release are passed on to that controller's view. initView loads the card from a schema built
 * out of the trip home response. While a finger is down on the card, it stops its parent from
 * intercepting touches and turns off page scrolling until the finger lifts or the gesture is
 * cancelled.
 */
package com.android.ttcjpaysdk.trip.bizpage.trip.content

import android.content.Context
import android.view.MotionEvent
import com.android.ttcjpaysdk.base.framework.container.CJPayStdPageView
import com.android.ttcjpaysdk.base.framework.container.base.StdModel
import com.android.ttcjpaysdk.base.framework.container.base.StdPresenterNothing
import com.android.ttcjpaysdk.base.framework.container.view.base.CJPayStdAnnieXWebCard
import com.android.ttcjpaysdk.base.ktextension.appendQueryParams
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys
import com.android.ttcjpaysdk.base.ui.widget.CJAnnieXWebCard
import com.android.ttcjpaysdk.trip.base.hybrid.BaseTripHybridCard
import com.android.ttcjpaysdk.trip.base.hybrid.BaseTripHybridLogger
import com.android.ttcjpaysdk.trip.bizpage.BizPageManager
import com.android.ttcjpaysdk.trip.bizpage.trip.component.TripNestedScrollView
import com.android.ttcjpaysdk.trip.performance.TripGeckoUtils
import com.bytedance.caijing.sdk.infra.base.api.container.IRelease
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider

/**
 * 高德打车 H5 卡片
 */
class GaodeTripCard(context: Context, pageView: CJPayStdPageView<*, *>) :
    BaseTripHybridCard<StdPresenterNothing, BaseTripHybridLogger>(context, pageView), TripNestedScrollView.IScrollViewIntercepted {

    /**
     * apiView may be null, and every use here is null-safe, so a missing view just skips show,
     * hide, release and load.
     */
    var webViewController: CJPayStdAnnieXWebCard.WebViewController = CJPayStdAnnieXWebCard.WebViewController()
    var touchActive = false

    override fun getPageMode(): CJPayStdPageView.PageMode {
        return CJPayStdPageView.PageMode.CARD
    }

    override fun getContentPosition(): CJPayStdPageView.ContentPosition {
        return CJPayStdPageView.ContentPosition.CONTENT_TOP_ALIGN_DEVICE_TOP
    }

    override fun bindView() {
    }

    /**
     * Returns false from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so the page does not scroll
     * while the web content is being touched.
     */
    override fun canScrollPage(): Boolean {
        return !touchActive
    }

    override fun getLayoutId(): Int? {
        return null
    }

    override fun onUiShow() {
        super.onUiShow()
        webViewController.apiView?.onShow()
    }

    override fun onUiHide() {
        super.onUiHide()
        webViewController.apiView?.onHide()
    }

    override fun initViewController() {
        super.initViewController()
        // Hands the base class this card's controller through hybridCardController.
        hybridCardController = webViewController
    }

    override fun release() {
        super.release()
        // The cast throws ClassCastException if apiView is non-null but does not implement
        // IRelease; a null apiView skips release.
        val webCardRelease = (webViewController.apiView as IRelease?)
        webCardRelease?.release()
    }

    override fun getSchema(): String {
        // The experiment is only read when the offline Gecko resource exists; otherwise the flag
        // is false without querying it.
        val useCjResPrefetch = if (TripGeckoUtils.instance.checkGeckoOfflineExists()) "1" == CJPayABExperimentKeys.customGeckoExperiment().value(true) else false
        val responseData = getCtx(BizPageManager.ITripHomeResponse::class.java)?.getHomeResponse()
        // use_cj_res_prefetch is always "1", and use_cj_custom_gecko is "1" or "0" from the flag
        // above. If the response, taxi data or schema is null, the result is "".
        return responseData?.taxi_service_data?.gaode_h5_schema?.appendQueryParams("use_cj_res_prefetch" to "1", "use_cj_custom_gecko" to useCjResPrefetch.tf("1", "0")) ?: ""
    }

    override fun initView() {
        webViewController.apiView?.setCardEnabled(true)
        webViewController.apiView?.let {
            // The card view reads the schema through this callback, so getSchema runs when the
            // card asks for it.
            it.setCardView(object : CJAnnieXWebCard.ICJAnnieXCardView {
                override fun getSchema(): String {
                    return this@GaodeTripCard.getSchema()
                }
            })
            (it as ICJContextProvider).putCtx(ICJContextProvider::class.java, this)
            it.load()
        }
        session.loadStartTime = System.currentTimeMillis()
        // getSchema is computed again here, so the experiment value is read a second time.
        logger?.setSchema(this.getSchema())
    }

    override fun initAction() {
    }

    override fun getModel(): StdModel? {
        return null
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                parent.requestDisallowInterceptTouchEvent(true)
                touchActive = true
            }
            MotionEvent.ACTION_CANCEL,MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
                touchActive = false
            }
        }
        // Only tracks touch state; interception itself is left to the superclass.
        return super.onInterceptTouchEvent(ev)
    }

    override fun shouldShowTitleBar(): Boolean {
        return false
    }

}
